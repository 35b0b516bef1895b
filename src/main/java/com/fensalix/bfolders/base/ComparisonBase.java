/*
 * Holds the two operands and integer result of a transactional comparison.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.base.op.TransactionTask;

public abstract class ComparisonBase extends TransactionTask {
	protected Object first, second;
	protected int result=0;
}

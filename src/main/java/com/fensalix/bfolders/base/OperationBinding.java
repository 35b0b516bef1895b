/*
 * Binds an operation descriptor to a change observer and a label. The constructor creates an
 * OperationMenuInfo and has the descriptor fill it in, so source must not be null.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.xwork.ChangeObserver;

public class OperationBinding {

	OperationDescriptor source;
	ChangeObserver context;
	String label;
	OperationMenuInfo operation;

	public OperationBinding(OperationDescriptor source, ChangeObserver context, String label) {
		this.source = source;
		this.context = context;
		this.label = label;
		this.operation = new OperationMenuInfo();
		this.source.fillInfo(operation);
	}

}

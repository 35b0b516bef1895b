/*
 * Contract that fills menu info for an operation and evaluates it against a status.
 */
package com.fensalix.bfolders.base.op;

public interface OperationDescriptor{

    void fillInfo(OperationMenuInfo info);

    boolean evaluate(OperationStatus status); 

}

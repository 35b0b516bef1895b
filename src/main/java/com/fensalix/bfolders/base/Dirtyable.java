package com.fensalix.bfolders.base;

/**
 * ExpressionBindings re-evaluates dirty sources after the write lock is released, clearing the
 * flag first.
 */
public interface Dirtyable {

	public abstract boolean isDirty();

	public abstract void setDirty(boolean val);

}

/*
 * Repository that also answers whether it is ready and whether it is dirty.
 */
package com.fensalix.xwork;

/**
 * Entity store
 */
public interface Store extends Repository
{
	public boolean isReady();
	public boolean isDirty();
}

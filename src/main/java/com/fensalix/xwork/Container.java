package com.fensalix.xwork;

/**
 * Container of objects looked up by their type.
 */
public interface Container
{
	/**
	 * Get an object of the given type
	 * @param type Object Type / Class
	 * @return object 
	 */
	public <T> T  get2(Class<T> type);
	
	/**
	 * Has an object of the given type?
	 * @param type Object Type / Class 
	 */
	public boolean has(Class type);
	
}

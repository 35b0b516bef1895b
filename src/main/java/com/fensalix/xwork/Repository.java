/*
 * Contract for a store of Operation items addressed by Entry. It offers single-item and child
 * lookups, and monitored load, fetch and sync calls that return a Result or throw ActionException.
 * It also covers update and remove, flush, and listener registration.
 */
package com.fensalix.xwork;

import com.fensalix.db.IProgressMonitor;

public interface Repository 
{
	/**
	 * Three state codes with the values 1 to 3; no method of this interface takes or returns them.
	 */
	public static final int STATE_NEW		= 1;
	public static final int STATE_ACTIVE	= 2;
	public static final int STATE_DONE		= 3;

	public Operation find(Entry entry);
	
	public Operation[] listChildren(Entry entry);
	
	public Result load(Entry entry, IProgressMonitor monitor, ServiceLocator services) throws ActionException;

	public Result fetch(Operation operation, IProgressMonitor monitor, ServiceLocator services) throws ActionException;

	public void flush();

	public Result sync(Entry entry, IProgressMonitor monitor, ServiceLocator services) throws ActionException;

	public void update(Entry entry, boolean orphaned, boolean force, boolean trash);
	
	public void addListener(EventListener2 listener);

	public void removeListener(EventListener2 listener);
	
	public boolean exists(Entry entry);
	
	public boolean hasItem(Entry entry);
	public Operation getItem(Entry entry);
	public Operation[] getChildren(Entry entry);
	public void remove(Operation item);
}

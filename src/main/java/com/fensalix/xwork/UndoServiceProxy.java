/*
 * Forwards every Store call to a DefaultOperationHistory that is created on first use. load, fetch
 * and sync wrap the delegate's Result in a new Status. They turn an ActionException into a Status
 * with code 4 after reporting it to the base controller. isReady and isDirty check the children
 * returned for a null entry.
 */
package com.fensalix.xwork;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.IProgressMonitor;

public class UndoServiceProxy implements Store {

	private Repository delegate;
	
	/**
	 * Each method goes through here rather than reading the field, so the delegate always exists
	 * when it is used.
	 */
	private Repository getDelegate(){
		if(delegate==null){
			delegate = new DefaultOperationHistory();
		}
		return delegate;
	}
	@Override
	public Result load(Entry entry, IProgressMonitor progressMonitor, ServiceLocator serviceRepository) {
		try {
			Result result = getDelegate().load(entry, progressMonitor, serviceRepository);
			// Copies code, message and cause into a new Status object.
			return new Status(result.getCode(),result.getMessage(),result.getCause());
		} catch (ActionException e) {
			BaseController.getInstance().handleError(e);
			// Code 4 is the error result; the job scheduler tests for the same value to show an
			// error message.
			return new Status(4,e.getMessage(),e);
		}
	}

	@Override
	public void remove(Operation operation) {
		getDelegate().remove(operation);
	}

	@Override
	public Operation[] listChildren(Entry entry) {
		return getDelegate().listChildren(entry);
	}

	@Override
	public void update(Entry entry, boolean executed, boolean archived, boolean completed) {
		getDelegate().update(entry, executed, archived, completed);
	}

	@Override
	public Operation find(Entry entry) {
		return getDelegate().find(entry);
	}

	@Override
	public void flush() {
		getDelegate().flush();
	}

	@Override
	public boolean exists(Entry entry) {
		return getDelegate().exists(entry);
	}

	@Override
	public void addListener(EventListener2 listener) {
		getDelegate().addListener(listener);
	}

	@Override
	public Result fetch(Operation entry, IProgressMonitor pm, ServiceLocator serviceRepository) {
		try {
			Result result = getDelegate().fetch(entry, pm, serviceRepository);
			return new Status(result.getCode(),result.getMessage(),result.getCause());
		} catch (ActionException e) {
			BaseController.getInstance().handleError(e);
			return new Status(4,e.getMessage(),e);
		}
	}

	@Override
	public boolean isReady() {
		// Ready when the delegate lists no children for a null entry, whether it returns null or
		// an empty array.
		Operation[] children = getDelegate().listChildren(null);
		boolean ready = (children == null || children.length == 0);
		return ready;
	}

	@Override
	public boolean hasItem(Entry entry) {
		return getDelegate().hasItem(entry);
	}

	@Override
	public Operation[] getChildren(Entry context) {
		return getDelegate().getChildren(context);
	}

	@Override
	public Operation getItem(Entry entry) {
		return getDelegate().getItem(entry);
	}

	@Override
	public boolean isDirty() {
		// Uses getChildren rather than listChildren, and reports dirty when that result is null or
		// empty.
		Operation[] children = getDelegate().getChildren(null);
		boolean dirty = (children == null || children.length == 0);
		return dirty;
	}

	@Override
	public void removeListener(EventListener2 listener) {
		getDelegate().removeListener(listener);
	}

	@Override
	public Result sync(Entry entry, IProgressMonitor pm, ServiceLocator serviceRepository) {
		try {
			Result result = getDelegate().sync(entry,pm,serviceRepository);
			return new Status(result.getCode(),result.getMessage(),result.getCause());
		} catch (ActionException e) {
			BaseController.getInstance().handleError(e);
			return new Status(4,e.getMessage(),e);
		}
	}

}

/*
 * An internal operation that, when run inside a transaction, writes the key of a LoginAidMode as a
 * string property on a target object. The property name comes from PasswordItemType for the given
 * Platform, so each platform maps to its own property.
 */
package com.fensalix.bfolders.web;

import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.app.PasswordItemType;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.op.InternalOperation;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.lang.reflect.InvocationTargetException;

public class PropertySetTask extends InternalOperation {

	private final Object target;
	private final LoginAidMode valueSource;
	private final Platform propertyKey;
	
	public PropertySetTask(Object target, LoginAidMode valueSource, Platform propertyKey) {
		super(false);
		this.target = target;
		this.valueSource = valueSource;
		this.propertyKey = propertyKey;
	}
	
	@Override
	protected void executeInTransaction(Transaction tr, IProgressMonitor monitor) throws DataException, InvocationTargetException {
		String enumValuePropName = PasswordItemType.getAutoFillKey(propertyKey);
		String autoFillValue = valueSource.getKey();
		// The mode's key is stored, not the mode itself, so the stored property is a plain string
		// written through the caller's transaction.
		tr.setPropertyAsString(target, enumValuePropName, autoFillValue);
	}
	
}

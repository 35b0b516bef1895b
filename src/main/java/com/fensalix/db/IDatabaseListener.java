package com.fensalix.db;

import java.util.EventListener;

/**
 * Listener of database events. Registered with Database#addListener().
 */
public interface IDatabaseListener extends EventListener {

	/**
	 * event fired when a login ended successfully
	 * @param remote value of the remote flag for the session
	 */
	public void loggedIn(boolean remote);

	/**
	 * event fired when a logout ended
	 * @param remote value of the remote flag for the closed session
	 */
	public void loggedOut(boolean remote);
	
	/**
	 * event fired when a property changes
	 * @param e change descriptor
	 */
	public void propertyChanged(PropertyChangedEvent e);

	/**
	 * event fired before logging out
	 */
	public void loggingOut();

	/**
	 * fired when a transaction is successfully committed.
	 */
	public void transactionCommitted();

	/**
	 * fired when a transaction is rolled back.
	 */
	public void transactionRolledBack();

	/**
	 * event fired when the structure of the data changes
	 * @param e change descriptor 
	 */
	public void structureChanged(TransactionEvent e);

	/** 
	 * event fired when a sync session is starting
	 */
	public void syncSessionStarted(boolean trusted);

	/** 
	 * event fired when a sync session is finished
	 */
	public void syncSessionFinished();

	/**
	 * event fired when a write lock is unlocked
	 */
	public void writeLockUnlocked();

}

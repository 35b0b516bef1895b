package com.fensalix.db;

import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;

import java.util.List;

/**
 * Application callbacks for Database. Login calls initApp, and upgrade calls initAndUpgradeApp,
 * each inside a transaction committed afterwards. repair runs in the same transaction as the
 * layout repair. An exception thrown from initApp or initAndUpgradeApp reaches the login caller
 * after the session has been closed.
 */
public interface IAppInitializer {

	/**
     * Application initialization at login.
	 * @throws UnsupportedDatabaseVersionException 
	 */
	void initApp(Transaction tr, IProgressMonitor monitor) throws DataException, UnsupportedDatabaseVersionException, DatabaseNeedsToBeUpgraded;
	
	/**
	 * Evaluates if an Item can be removed or not. 
	 * @param tr transaction to delete Item from
	 * @param obj object to delete
	 * @return whether the object can be deleted
	 * @throws DataException 
	 */
	boolean canDeleteItem(Transaction tr, Object obj) throws DataException;
	
	/**
	 * checks type compatibility of an item.
	 * @param tr transaction context
	 * @param obj item to check
	 * @param key property to check
	 * @throws DataException wrong item
	 */
	void checkTypeCompatibility(Transaction tr, Object obj, String key) throws DataException;
	
	/**
	 * Initializes the properties of a newly created Item.
	 * @param tr transaction to use for the operation
	 * @param obj created object to init
	 * @throws DataException bad properties found on init
	 */
	void initNewItem(Transaction tr, Object obj) throws DataException;
	
	
	
	/**
	 * Application initialization when upgrading the database.
	 * @param tr transaction to use for the operation
	 * @param monitor for updates and cancel
	 * @param taskDescription subtask description
	 * @throws DataException general error
	 * @throws UnsupportedDatabaseVersionException unsupported version
	 */
	void initAndUpgradeApp(Transaction tr, IProgressMonitor monitor, String taskDescription) throws DataException, UnsupportedDatabaseVersionException;

	/**
	 * @return version of the synchronization protocol
	 */
	int getSyncInteropVersion();

	/**
	 * repair application data after the layout has been repaired
	 * @param missingNodes nodes not found
	 * @param tr transaction context
	 * @param monitor for updates and cancel
	 * @param taskDescription subtask description
	 * @throws DataException general error
	 */
	void repair(List<String> missingNodes, Transaction tr, IProgressMonitor monitor, String taskDescription) throws DataException;

    /**
     * @return whether the property with the given name should be copied
     */
    boolean shouldCopyPropertyWithName(String key);


}

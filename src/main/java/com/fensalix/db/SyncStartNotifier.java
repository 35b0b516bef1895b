/*
 * A Runnable that, when run, calls syncSessionStarted on each listener the Database returns,
 * passing the syncStarting flag fixed at construction.
 */
package com.fensalix.db;

import java.util.Iterator;

class SyncStartNotifier implements Runnable
{
	final Database database;

	final boolean syncStarting;

	SyncStartNotifier(Database database, boolean syncStarting)
	{
		this.database = database;
		this.syncStarting = syncStarting;
	}

	public void run()
	{
		Iterator iter = this.database.getDatabaseListeners().iterator();
		while (iter.hasNext())
		{
			IDatabaseListener e = (IDatabaseListener) iter.next();
			e.syncSessionStarted(syncStarting);
		}
	}

}

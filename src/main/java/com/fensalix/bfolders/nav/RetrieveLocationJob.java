/*
 * Runs as a retrying job and restores the last open location from the database. Inside a read
 * transaction it loads the stored location record and reads its "selectedItem" id and
 * "currentFolderPath" values. It passes these to NavigationPathUtil.navigateTo to move the
 * navigator, then calls BaseController.onReady. Failures raised inside the read operation come
 * back wrapped in InvocationTargetException, and execute unwraps them.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.job.RetryingJob;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;

import java.lang.reflect.InvocationTargetException;

public class RetrieveLocationJob extends RetryingJob {

    Navigator navigator;

    public RetrieveLocationJob(Navigator navigator) {
        // The same message key serves as the job name and, below, as the monitor's task name.
        super(CMsg.lookup("retrieveLocationFromDatabaseJob.locateLastOpenFolder"), 2000L);
        setUser(false);
        setSystem(false);
        this.navigator = navigator;
    }

    @Override
    protected void execute(IProgressMonitor monitor) throws Exception {
        try {

            new ReadOperation() {

                @Override
                protected void doInReadTransaction(Transaction transaction, IProgressMonitor monitor) throws Exception {
                    Log.debug("Locating the last open folder");
                    // It is started with zero work units, so the monitor shows the task name
                    // without a measured amount of work.
                    monitor.beginTask(CMsg.lookup("retrieveLocationFromDatabaseJob.locateLastOpenFolder"),
                            0);

                    Object location = FolderAppInitializer.getLocation(transaction);

                    // The selected item is stored as a unique id, while the folder path is a list
                    // of property values.
                    UniqueID selectionId = transaction.getPropertyAsUniqueID(location, "selectedItem");
                    Object[] path = transaction.getPropertyValues(location, "currentFolderPath");
                    // Navigation uses the same read transaction and monitor, so the path is
                    // resolved against the same snapshot it was read from.
                    NavigationPathUtil.navigateTo(navigator, transaction, monitor, selectionId, path);
                    // Reached only when navigateTo returns normally; any exception skips onReady
                    // and propagates to the job.
                    BaseController.getInstance().onReady();
                }

            }.run2(monitor);
        } catch (InvocationTargetException e) {
            // If the cause is an Exception, it is rethrown so the job sees the real failure; if
            // the cause is an Error or null, the wrapper itself is rethrown.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }
}

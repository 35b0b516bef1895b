/*
 * Job base that runs execute and absorbs lock and login failures. A NotLoggedInException is
 * ignored. A DatabaseLockedException, thrown directly or as the cause of an
 * InvocationTargetException, calls retry. Any other exception goes on to MonitoredJob's failure
 * handling.
 */
package com.fensalix.bfolders.base.job;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;

import java.lang.reflect.InvocationTargetException;

public abstract class RetryingJob extends MonitoredJob {

    private long lockTimeout;
    
    public RetryingJob(String label, long lockTimeout) {
        super(label);
        this.lockTimeout = lockTimeout;
    }

    /**
     * Passes the lock timeout given at construction to setProgress; no other state changes.
     */
    private void retry(){
        setProgress(lockTimeout);
    }
    
    @Override
    protected void doExecute(IProgressMonitor monitor) throws Exception {
        try{
            execute(monitor);
        } catch (NotLoggedInException e){
            // not logged in: nothing to do
        } catch (DatabaseLockedException e) {
            retry();
        } catch (InvocationTargetException e) {
            // Only wrapped lock errors are absorbed; any other cause rethrows the original wrapper
            // unchanged.
            if(e.getCause() instanceof DatabaseLockedException){
                retry();
            }else{
                throw e;
            }
        }
    }
    
    protected abstract void execute(IProgressMonitor monitor) throws Exception;
}

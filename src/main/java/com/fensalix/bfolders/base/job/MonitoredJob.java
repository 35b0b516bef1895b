/*
 * Base for background jobs. run3 calls the subclass's doExecute and returns Status.OK when it
 * completes. Any Exception is passed to handleFailure, and run3 returns that method's result.
 */
package com.fensalix.bfolders.base.job;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.AbstractJob;
import com.fensalix.xwork.Result;
import com.fensalix.xwork.Status;

public abstract class MonitoredJob extends AbstractJob {

    protected BaseController app;

    public MonitoredJob(String title){
        super(title);
        app = BaseController.getInstance();
    }
    
    @Override
    protected Result run3(IProgressMonitor monitor){
        try{
            doExecute(monitor);
            return Status.OK;
        }catch(Exception e){
            return handleFailure(e);
        }
    }

    /**
     * Reports the error to the controller and still returns OK, so by default a failed job does
     * not produce an error status. Subclasses can override this to return something else.
     */
    protected Result handleFailure(Exception e){
        app.handleError(e);
        return Status.OK;
    }

    protected abstract void doExecute(IProgressMonitor monitor) throws Exception;
    
}

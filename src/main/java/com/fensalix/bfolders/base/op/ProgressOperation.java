/*
 * ProgressTask2 base that runs doExecute while keeping run2's checked exception contract.
 * InvocationTargetException and InterruptedException pass through unchanged, and any other
 * Exception is wrapped in an InvocationTargetException.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.ProgressTask2;

import java.lang.reflect.InvocationTargetException;

public abstract class ProgressOperation implements ProgressTask2{

    protected BaseController app = BaseController.getInstance();

    @Override
    public void run2(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try{
            doExecute(monitor);
        }catch(InvocationTargetException ex){
            throw ex;
        }catch(InterruptedException ex){
            throw ex;
        }catch(Exception e){
            // The original exception stays available as the cause for callers to unwrap.
            throw new InvocationTargetException(e);
        }
    }
    
    protected abstract void doExecute(IProgressMonitor monitor) throws Exception;


    
}

/*
 * Runnable base that calls execute and hands any Exception to the controller's error handler, so
 * no Exception escapes run. Errors are not caught.
 */
package com.fensalix.bfolders.base.op;

import com.fensalix.bfolders.base.BaseController;

public abstract class OperationRunnable implements Runnable {

    public OperationRunnable() {
        super();
    }

    @Override
    public void run() {
	     try {
	         execute();
	     } catch (Exception e) {
	         BaseController app = BaseController.getInstance();
	         app.handleError(e);
	     }
	 }

    protected abstract void execute() throws Exception;

}

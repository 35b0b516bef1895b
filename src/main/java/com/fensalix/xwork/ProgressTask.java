package com.fensalix.xwork;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import app.async.ResultCallback;
import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.dialogs.ProgressDialog2;
import com.fensalix.db.IProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor running operation.
 * <p>
 * Runs a task on its own thread and, if the task is still
 * running after a delay, displays a progress dialog with
 * progress or an indeterminate spinner showing the message
 * reported by the operation.
 */
public class ProgressTask extends Thread
{
	/**
	 * Shared by all tasks. It is set on resume and cleared when that activity is destroyed, so
	 * dialogs open only on a current activity.
	 */
	private static Activity ownerActivity;
    /**
     * Time (in milliseconds) passed before modal dialog appears.
     */
    private final static int DIALOG_DELAY_MS = 1000;
    private Dialog dialog = null;

    /**
     * Minimum interval (in milliseconds) between two progress
     * updates of the dialog.
     */
    private final static int UPDATE_INTERVAL_MS = 300;
    private ProgressMonitor progress;

    // callback that has to be notified when task exits
    private ResultCallback callback;

    // task handler executed
    private ProgressTask2 task;
    
    private String title;

    private boolean finished;
    // error thrown during operation execution, if any
    private Throwable error;

    /**
     * Creates monitor for specified task.
     * <p>
     * Creates new instance of progress monitor with specified
     * task to be executed and callback to
     * be notified as soon as task execution finishes.
     *
     * @param task Task to be executed.
     * @param title Dialog title, may be null.
     * @param listener Callback that should be notified as soon
     *                 as task is actually executed.
     */
    public ProgressTask(ProgressTask2 task, String title, ResultCallback listener)
    {
        callback = listener;
        progress = new ProgressMonitor();
        this.task = task;
        this.title = title;
    }
    
    /**
     * Tasks between registerTask and notifyCompletion; guarded by the class lock.
     */
    private static List<ProgressTask> activeTasks = new ArrayList();

    static Throwable getError(ProgressTask task) {
    	return task.error;
    }

    static boolean isFinished(ProgressTask task) {
    	return task.finished;
    }

    static ResultCallback getCallback(ProgressTask task) {
    	return task.callback;
    }

    public static synchronized int getActiveCount(){
    	return activeTasks.size();
    }
    

    /**
     * Rebuilds each unfinished task's dialog on the resumed activity, since an existing dialog
     * belongs to the previous one.
     */
    public static synchronized void onActivityResumed(Activity activity){
    	ownerActivity = activity;
    	for(ProgressTask pt : activeTasks){
    		if(pt.finished) continue;
    		pt.hideDialog();
    		pt.showDialog();
    		pt.updateDialog();
    	}
    }
    
    public static synchronized void onActivityDestroyed(Activity activity){
    	if(ownerActivity == activity){
    		ownerActivity = null;
    	}
    	for(ProgressTask pt : activeTasks){
    		if(pt.dialog!=null && pt.dialog.getOwnerActivity() == activity){
    			pt.hideDialog();
    		}
    	}
    }

    /**
     * Displays monitor window.
     * <p>
     * Opens a non-cancelable progress dialog on the current
     * owner activity, unless a dialog is already shown or
     * the activity is missing or finishing.
     */
    protected void showDialog()
    {
        // A total of zero means no known amount of work was reported, so a spinner is used.
        if (dialog == null && ownerActivity!=null && !ownerActivity.isFinishing())
        {
        	// for task with known progress total create progress dialog
        	if (progress.total != 0)
        	{
        		dialog = new ProgressDialog2(ownerActivity);
        		if(title!=null){
        			dialog.setTitle(title);
        		}
        		dialog.setOwnerActivity(ownerActivity);
        	}
        	// for the rest create indeterminate spinner dialog
        	else
        	{
        		ProgressDialog dialog2 = new ProgressDialog(ownerActivity);
        		this.dialog = dialog2;
        		if(title!=null){
        			dialog2.setTitle(title);
        		}
        		dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        		dialog2.setIndeterminate(true);
        		dialog2.setOwnerActivity(ownerActivity);
        	}
        	dialog.setCancelable(false);
        	dialog.show();
       }
    }

    protected void hideDialog()
    {
		// Dismisses only a dialog that has a window. The field is cleared either way, so
		// showDialog can create a new one.
		if (dialog != null && dialog.getWindow()!=null) {
			dialog.dismiss();
		}
		dialog = null;
    }

    /**
     * Callbacks run in the posted runnable after the dialog is hidden. With no callback an error
     * goes to the controller and success is dropped.
     */
    protected void notifyCompletion() {
    	synchronized(ProgressTask.class){
    		activeTasks.remove(this);
    	}
    	AppController.getInstance2().postDelayed(new Runnable(){
			@Override
			public void run() {
				hideDialog();
				if (getError(ProgressTask.this) == null) {
					if (getCallback(ProgressTask.this) != null) {
						getCallback(ProgressTask.this).onSuccess();
					}
				} else {
					if (getCallback(ProgressTask.this) == null) {
						AppController.getInstance2().handleError(getError(ProgressTask.this));
					} else {
						getCallback(ProgressTask.this).onError(getError(ProgressTask.this));
					}
				}

			}
    	});
    }
	/**
	 * The dialog appears only if the task is still running after DIALOG_DELAY_MS, so short tasks
	 * never show one.
	 */
	protected void registerTask() {
    	synchronized(ProgressTask.class){
    		activeTasks.add(this);
    	}
    	AppController.getInstance2().postWithPriority(new Runnable(){
			@Override
			public void run() {
				if(!isFinished(ProgressTask.this)){
					showDialog();
					updateDialog();
				}
			}
    	},DIALOG_DELAY_MS);
	}

	/**
	 * value is ignored; updateDialog reads the monitor fields directly.
	 */
	protected void postProgress(byte value) {
		AppController.getInstance2().postDelayed(new Runnable(){
			@Override
			public void run() {
				updateDialog();
			}
    	});
	}

	protected void updateDialog() {
		Dialog dialog = ProgressTask.this.dialog;
		if(dialog!=null){
			boolean shouldBeIndeterminate = (progress.total == 0);
			// A known total needs ProgressDialog2, and zero needs the spinner. On a mismatch the
			// dialog is rebuilt, and the field is read again because hideDialog and showDialog
			// replace it.
			if((dialog instanceof ProgressDialog) != shouldBeIndeterminate){
				hideDialog();
				showDialog();
			}
			dialog = ProgressTask.this.dialog;
			if(dialog instanceof ProgressDialog){
				((ProgressDialog)dialog).setMessage(progress.message);
			}else if(dialog instanceof ProgressDialog2){
				if(progress.percent>0){
					((ProgressDialog2)dialog).setProgress(progress.percent);
				}
				((ProgressDialog2)ProgressTask.this.dialog).setMessage(progress.message);
			}
		}
	}
	

    /**
     * Default implementation of the monitor.
     * <p>
     * This class implements progress monitor used by
     * this and all inherited classes.
     */
    protected class ProgressMonitor implements IProgressMonitor {
        String message;

        // task has started executing
        @Override
        public void beginTask(String message, int totalWork) {
            this.message = message;
            this.total = totalWork;
            this.done = 0;
            postProgress((byte)0);
        }

        // task has finished executing
        @Override
        public void done() 
        {
            postProgress((byte)100);
        }

        // task has worked another step, update total work done
        @Override
        public void worked(int work) {
            // done counts every call, even throttled ones. percent = done / total * 100; e.g. 25
            // of 200 gives 12.5, cast to 12.
            done += work;
            long time = System.currentTimeMillis(); 
            long timeDifference = time-lastUpdate;
             // At most one update per 300 ms. lastUpdate starts at 0, so the first call always
             // posts.
             if (timeDifference<=UPDATE_INTERVAL_MS) return;
             lastUpdate = time;
            // calculate percent of task already done
            percent = (byte)((done/total)*100.0F);
            // refresh progress monitor with new status
            postProgress(percent);
        }

        float total;
        long lastUpdate;
        int done;
        byte percent;
    }

	/**
	 * registerTask comes first so the task is active before work starts. notifyCompletion runs
	 * even if the task throws.
	 */
	@Override
	public void run() {
		registerTask();
		try {
			try{
			task.run2(progress);
			}catch(InvocationTargetException e){
				// Stores the wrapped cause so callbacks see the real error.
				error = e.getTargetException();
			}catch(InterruptedException e){
				error = e;
			}catch(Throwable e){
				error = e;
			}
				// Set before notifyCompletion so the delayed dialog runnable skips a finished
				// task.
				finished = true;
		} finally {
			notifyCompletion();
		}
	}

};

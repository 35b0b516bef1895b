package com.fensalix.xwork;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Log;
import app.async.ResultCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs jobs on their own threads.
 * <p>
 * A pending job is started as soon as no other thread holds
 * a lock conflicting with the job's scope. Otherwise the job
 * stays pending until a running job releases its scope.
 * <p>
 * Threads may also take scope locks directly; such a thread
 * waits while another thread holds a conflicting lock.
 */
public class JobScheduler implements Executor2 {
    private static JobScheduler instance;
    static AppController controller;
    
    /**
     * List of operations Pending for execution.
     */
    private List<AbstractJob> pendingJobs;

    private List<AbstractJob> runningJobs;
    
    /**
     * Scopes held by each thread, in the order taken. The last entry is the innermost scope and is
     * the only one that may be released next.
     */
    private Map<Thread,List<TreeNode>> locksByThread = new HashMap<Thread,List<TreeNode>>();

    private JobScheduler() {
        pendingJobs = new ArrayList<AbstractJob>();
        runningJobs = new ArrayList<AbstractJob>();
    }
    static void submitJob(JobScheduler self, AbstractJob job)
    {
        self.addPending(job);
    }
    public synchronized static JobScheduler getInstance(){
    	if(instance == null){
    		instance = new JobScheduler();
    	}
    	return instance;
    }
    
    /**
     * Appends scope to the thread's lock stack, creating the list on first use. A null scope
     * records no lock.
     */
    private void recordLock(TreeNode scope,Thread thread){
    	
    	if(scope==null) return;
    	List<TreeNode> locks = locksByThread.get(thread);
    	if(locks==null){
    		locks = new ArrayList<TreeNode>();
    		locksByThread.put(thread,locks);
    	}
    	locks.add(scope);
    }
    
    /**
     * Pops the current thread's innermost lock, which must be the given scope. Any other scope, or
     * a thread with no locks, throws IllegalArgumentException. The map entry is dropped with the
     * last lock, so an empty list never stays in the map.
     */
    private void releaseLock(TreeNode scope){
    	if(scope!=null){
        	List<TreeNode> locks = locksByThread.get(Thread.currentThread());
        	if(locks==null){
        		throw new IllegalArgumentException();
        	}
        	if(scope!=locks.get(locks.size()-1)){
        		throw new IllegalArgumentException();
        	}
        	if(locks.size()==1){
        		locksByThread.remove(Thread.currentThread());
        	}else{
        		locks.remove(locks.size()-1);
        	}
    	}
    	// Runs even for a null scope, so every release retries pending jobs and wakes threads
    	// waiting in executeWithProgress.
    	startNextJob();
    	notifyAll();
    }
    /**
     * Adds specified job to the list of
     * pending operations, if not there yet,
     * and tries to start the next pending job.
     * 
     * @param job Job queued
     * for asynchronous execution.
     */
    private synchronized void addPending(AbstractJob  job) {
        if(!this.pendingJobs.contains(job)){
            this.pendingJobs.add(job);
        }
        startNextJob();
    }
    
    /**
     * A null scope never conflicts. The requiring thread's own locks are skipped, but its
     * innermost lock must be an ancestor of scope, so a thread may only nest inside what it
     * already holds. Locks of any other thread conflict when they lie under scope.
     */
    private synchronized boolean conflictsWith(TreeNode scope,Thread requiredThread) {
    	if(scope==null) return false;
    	for(Map.Entry<Thread,List<TreeNode>> e : locksByThread.entrySet()){
    		Thread currentThread = e.getKey();
    		List<TreeNode> locks = e.getValue();
    		if(currentThread==requiredThread){
        		TreeNode parentScope = locks.get(locks.size()-1);
        		if(!parentScope.isAncestorOf(scope)){
        			throw new IllegalArgumentException();
        		}
        		continue;
    		}
    		for(TreeNode lock : locks){
        		if(lock.isDescendantOf(scope)){
        			return true;
        		}
    		}
    	}
    	return false;
    }

    /**
     * Starts next pending operation.
     * <p>
     * Takes the first pending job whose scope does not conflict
     * with the locks of running threads, moves it to the running
     * jobs and starts it on a new progress thread that holds the
     * job's scope until the job finishes.
     */
    private synchronized void startNextJob() {

        // nothing pending
        if (pendingJobs.size() == 0) return;
        AbstractJob job = null;
        
        Iterator<AbstractJob> i = pendingJobs.iterator();
        while(i.hasNext()){
        	AbstractJob candidate = i.next();
        	// Null thread: a job not yet started holds no locks, so every recorded lock is
        	// checked.
        	boolean conflict = conflictsWith(candidate.getListener(),null);
        	if(!conflict){
        		job = candidate;
        		i.remove();
        		break;
        	}
        }
        // Every pending job conflicts; they stay queued until a release calls this again.
        if (job == null) return;
        runningJobs.add(job);

        DefaultJobHandle handle = (DefaultJobHandle)job.handle;
        class JobListener implements ProgressTask2, ResultCallback {
        	Result result;
        	DefaultJobHandle job;
        	public JobListener(DefaultJobHandle job2){
        		this.job = job2;
        	}

			@Override
			public void run2(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				result = job.run(monitor);
			}
			@Override
			public void onError(Throwable e) {
				AppController.getInstance2().handleError(e);
			}
			@Override
			public void onSuccess() {
				 // 4 is the error result code
				 if ( result != null && result.getCode() == 4) {
					 AppController.getInstance2().showErrorMessage("Job "+job.getName()+" error",result.getMessage());
				 }
			}
        }
        JobListener listener = new JobListener(handle);
        final AbstractJob current = job;
        // The finally releases the job's scope even when the task throws, so later jobs are not
        // blocked.
        com.fensalix.xwork.ProgressTask pt = new com.fensalix.xwork.ProgressTask(listener,null,listener){
        	@Override
        	public void run(){
        		try{
        			super.run();
        		}finally{
                    onJobFinished(current);
        		}
        	}
        };
        handle.progressTracker = pt;
        Object old = locksByThread.get(pt);
        if(old!=null){
        	throw new IllegalStateException();
        }
        // Recorded before start, so the thread owns the scope as soon as it runs and the next
        // startNextJob already sees it.
        recordLock(job.getListener(),pt);
        // start execution of the task
        Log.debug("Starting job \""+job.getName()+"\"");
        pt.start();
        // try the remaining pending jobs as well
        startNextJob();
    }
    @Override
    public synchronized void execute(TreeNode scope) {
    	releaseLock(scope);
    }

    @Override
    public synchronized void executeWithProgress(TreeNode scope,IProgressMonitor monitor) {
        // Loops because notifyAll wakes every waiter. An interrupt is swallowed and the wait
        // resumes.
        while(conflictsWith(scope,Thread.currentThread())){
        	try{
        		wait();
        	}catch(InterruptedException e){};
        }
        recordLock(scope,Thread.currentThread());
    }


    synchronized void onJobFinished(AbstractJob job) {
        runningJobs.remove(job);
        releaseLock(job.getListener());
    }


    // schedule specified task to be added to
    // list of pending tasks after N milliseconds
    synchronized void schedule(final AbstractJob job, final long milliseconds) {
        if (milliseconds == 0) {
            addPending(job);
        } else {
            // schedule handle with timeout
            Thread t = new Thread("Job scheduler") {
                @Override
                public void run() {
                    try {
                        Thread.sleep(milliseconds);
                    } catch (InterruptedException e) {
                    }
                    JobScheduler.submitJob(JobScheduler.this,job);
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

}

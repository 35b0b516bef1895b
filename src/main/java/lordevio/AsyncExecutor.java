package lordevio;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs at most one AsyncTask at a time on one non-daemon thread. A task counts as pending until it
 * finishes, and its failure is kept for isIdle to report.
 */
public class AsyncExecutor {

    interface AsyncTask {
        public void run() throws Exception;
    }

    private Thread thread;

    private boolean stopRequested;

    // -- task parameters

    private AsyncTask task;
    private Throwable error;

    /**
     * Polls every 3 s even without a notify. The task runs outside the monitor, so submit and
     * isIdle do not block behind it, and task is cleared only after the task ends.
     */
    void runLoop() {
        while (true) {

            if (stopRequested) {
                break;
            }
            AsyncTask runnable = null;
            synchronized (this) {
                runnable = task;
                if (runnable == null) {
                    try {
                        this.wait(3000);
                    } catch (InterruptedException e) {
                        /* we were signaled */
                    }
                    continue;
                }
            }

            try {
                runnable.run();
                synchronized (this) {
                    error = null;
                    task = null;
                }
            } catch (Throwable e)   {
                synchronized (this) {
                    error = e;
                    task = null;
                }
            }
        }
    }

    /**
     * Stops the loop and waits for the thread to end; a running task completes first. Throws if
     * start was never called.
     */
    void joinThread() {
        Thread t;
        synchronized (this) {
            t = thread;
            if (t == null) {
                throw new IllegalStateException();
            }
            stopRequested = true;
            this.notify();
        }
        try {
            t.join();
        } catch (InterruptedException e) {
            // ignore
        }
    }


    /**
     * Throws the stored failure on every call until the next submit clears it.
     */
    boolean isIdle() throws InvocationTargetException {
        synchronized (this) {
            if (error != null) {
                throw new InvocationTargetException(error);
            }
            return task == null;
        }
    }

    /**
     * One-shot: once joinThread has set stopRequested, start throws. The thread is non-daemon, so
     * it keeps the JVM alive until joinThread.
     */
    void start() {
        synchronized (this) {
            if (stopRequested || thread != null) {
                throw new IllegalStateException();
            }

            // -- start thread
            thread = new Thread(new AsyncExecutorRunner(this));
            thread.setName("Async executor");
            thread.setDaemon(false);
            thread.start();
        }
    }

    // execute handling

    void submit(AsyncTask task) {
        synchronized (this) {
            if (this.task != null) {
                throw new IllegalStateException("AsyncExecutor can execute only one runnable at a time");
            }
            this.task = task;
            this.error = null;
            this.notify();
        }
    }
}

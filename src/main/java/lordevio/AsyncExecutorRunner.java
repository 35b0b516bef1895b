/*
 * Adapts an AsyncExecutor to Runnable so a Thread can run its loop.
 */
package lordevio;

class AsyncExecutorRunner implements Runnable {
    final AsyncExecutor executor;

    AsyncExecutorRunner(AsyncExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        executor.runLoop();
    }
}

/*
 * Starts a repeating one-second callback on request(), ignoring further requests while it runs,
 * and stops it through cancel(); subclasses supply the scheduling through postDelayed.
 */
package com.fensalix.bfolders.base;

public abstract class DebouncedTask {

    private boolean pending;

    // Runs execute() every second until cancel() is called
    private void scheduleRun() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A callback queued before cancel() still runs execute() once, just without
                // scheduling another.
                if (pending) scheduleRun();
                execute();
            }
        }, 1000);
    }

    public void request() {
        if (pending) return;
        pending = true;
        scheduleRun();
    }

    protected abstract void execute();

    public void cancel() {
        pending = false;
    }

    protected abstract void postDelayed(Runnable runnable, int i);
}

/*
 * A one-shot timeout: start() sets a deadline getTimeout() seconds ahead, and checks call
 * onTimeout() once it passes, disarming first so it fires once per arming.
 */
package com.fensalix.bfolders.base;

public abstract class CountdownTimer {

    private long deadline;

    private void expireIfDue() {
        if (isExpired()) {
            cancel();
            onTimeout();
        }
    }

    private boolean isArmed() {
        return deadline != 0;
    }

    private boolean isExpired() {
        return isArmed() && System.currentTimeMillis() >= deadline;
    }

    private void arm() {
        // Cast to long first so large second counts cannot overflow int.
        deadline = System.currentTimeMillis() + ((long) getTimeout() * 1000);
    }

    public synchronized void checkAndRearm() {
        expireIfDue();
        // Rearms only if still armed, so a timer that just expired stays off.
        if (isArmed()) arm();
    }

    public synchronized void fireNow() {
        if (isArmed()) {
            cancel();
            onTimeout();
        }
    }

    public synchronized void start() {
        arm();
    }

    public synchronized void cancel() {
        deadline = 0;
    }

    public synchronized void checkExpiry() {
        expireIfDue();
    }

    protected abstract int getTimeout();

    protected abstract void onTimeout();
}

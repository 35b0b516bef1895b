/*
 * Tracks a status key with an internal countdown timer. setStatus records the key and starts the
 * timer. On timeout onFire runs only when the recorded key still equals getCurrentKey, and the key
 * is cleared either way. A debounced task, scheduled through the subclass's scheduleRun, checks
 * the external and internal timers for expiry.
 */
package com.fensalix.bfolders.base;

public abstract class StatusHolder implements ItemView {

    protected abstract String getCurrentKey();

    protected abstract void onChanged(String folder_id);

    protected abstract void onFire();

    protected abstract int getDelay();

    protected abstract void scheduleRun(Runnable update, int delay);

    /**
     * Set by setStatus and cleared on every timeout, whether or not onFire ran.
     */
    private String currentKey;
    private String title;

    protected CountdownTimer externalTimer;

    private CountdownTimer timer = new CountdownTimer() {

        @Override
        protected int getTimeout() {
            return getDelay();
        }

        @Override
        protected void onTimeout() {
            StatusHolder.this.onTimeout();
        }

    };

    private DebouncedTask debouncer = new DebouncedTask() {

        @Override
        protected void postDelayed(Runnable update, int delay) {
            scheduleRun(update, delay);
        }

        // Every tick checks both the external and the internal timer for expiry.
        @Override
        protected void execute() {
            externalTimer.checkExpiry();
            timer.checkExpiry();
        }

    };

    public StatusHolder(CountdownTimer timer) {
        externalTimer = timer;
    }

    /**
     * Reports the current title once and does not keep the listener.
     */
    public void setNameListener(final NameListener listener) {
        listener.onNameChanged(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String folder_id) {
        timer.start();
        currentKey = folder_id;
        onChanged(folder_id);
    }

    protected void onTimeout() {
        String current = currentKey;
        // For example, after setStatus("a"), if getCurrentKey returns "b" at timeout, onFire is
        // skipped and the key is still cleared.
        if (current != null && current.equals(getCurrentKey())) {
            onFire();
        }
        currentKey = null;
    }

    /**
     * User activity: an expired timer fires, a running one starts its timeout again.
     */
    public void resetIdleTimer() {
        externalTimer.checkAndRearm();
    }

    public void clearSelection() {
        externalTimer.checkExpiry();
    }

    /**
     * Clears the title, drops any pending debounced check and fires the internal timer
     * immediately.
     */
    public void selectAll() {
        title = null;
        debouncer.cancel();
        timer.fireNow();
    }

    public void refreshView() {
        externalTimer.start();
        debouncer.request();
    }

}

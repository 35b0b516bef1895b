package com.fensalix.xwork;

/**
 * Signaling flag.
 * <p>
 * This signaling mechanism is similar to integer based
 * semaphore with the exception that it never gets
 * above one, so multiple signals are received as one.
 */
public class SignalFlag {
    /**
     * Guarded by this object's monitor, so a signal cannot land between the read and the reset in
     * consume.
     */
    private boolean signaled;

    /**
     * Check and reset flag.
     * <p>
     * Checks if flag is in the signaled state
     * and consumes signal resetting signaled
     * state if any.
     *
     * @return <b>true</b> if object is in the signaled
     *         state before call, <b>false</b> otherwise.
     *
     */
    public synchronized boolean consume()
    {
        // Several signals before one consume yield a single true.
        boolean signaledBefore = signaled;
        signaled = false;
        return signaledBefore;
    }

    /**
     * Signal on flag.
     * <p>
     * This method puts the flag into the signaled state.
     * For signaled flag calling of this method is no-op.
     */
    public synchronized void signal()
    {
        signaled = true;
    }

}

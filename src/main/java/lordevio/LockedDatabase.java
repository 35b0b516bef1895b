/*
 * Guards a database with one reentrant read-write lock, acquired with a timeout (2000 ms by
 * default) that fails with DatabaseLockedException instead of blocking. Each successful acquire
 * pushes a LockingReason onto a shared stack and each release pops one, so a refused caller can be
 * told the current reason. Listeners get writeLockUnlocked when the outermost write hold is
 * released and also when a write attempt fails. Transactions may only be created while the current
 * thread holds the write lock.
 */
package lordevio;

import com.fensalix.db.IAppInitializer;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.LockingReason;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.InteropException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockedDatabase {

    protected final static int LOCK_TIMEOUT_MS = 2000;

    protected IAppInitializer initializer;
    protected DatabaseLayout layout;
    /**
     * This lock is used to lock full database access
     */
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected LockReasonStack reasons = new LockReasonStack();

    protected List<IDatabaseListener> listeners = new ArrayList<IDatabaseListener>();

    protected void checkInteropVersion(int interopVersion) throws InteropException {
        if (initializer.getSyncInteropVersion() != interopVersion ) {
            throw new InteropException();
        }
    }

    protected void acquireWriteLock(LockingReason reason, int timeoutMs) throws DatabaseLockedException {
        try {
            // tryLock waits up to timeoutMs; an interrupt while waiting is swallowed and handled
            // like a timeout.
            if (lock.writeLock().tryLock(timeoutMs, TimeUnit.MILLISECONDS)) {
                reasons.push(reason);
                return;
            }
        } catch (InterruptedException ignore) {
        }
        notifyWriteLockUnlocked();
        // Carries the lock's string form, the reason last made current on the stack, and the
        // refused reason.
        throw new DatabaseLockedException(lock.toString(), reasons.getCurrent(), reason);
    }

    protected void checkWriteLockHeld() {
        if (!lock.isWriteLockedByCurrentThread()) {
            throw new IllegalMonitorStateException();
        }
    }

    protected void releaseWriteLock() {
        checkWriteLockHeld();
        reasons.pop();
        // The hold count is read before unlock. A count of 1 means this is the outermost release,
        // e.g. after two nested acquires the first release sees 2 and stays silent, while the
        // second sees 1 and notifies.
        int countLocks = lock.getWriteHoldCount();
        lock.writeLock().unlock();
        if (countLocks == 1) {
            notifyWriteLockUnlocked();
        }
    }

    public List<IDatabaseListener> getDatabaseListeners(){
        List<IDatabaseListener> copiedListeners;
        synchronized (listeners) {
            // The copy is taken under the list's monitor, so callers iterate without holding it.
            copiedListeners = new ArrayList<IDatabaseListener>(listeners);
        }
        return copiedListeners;
    }

    protected void releaseReadLock() {
        // No holder check is made here, and the reason stack is popped before the unlock.
        reasons.pop();
        lock.readLock().unlock();
    }

    /**
     * @return new transaction for use. NOTE: write lock must be held while transaction is used
     */
    protected TreeSyncStore createTransaction() {
        checkWriteLockHeld();
        return new TreeSyncStore(layout);
    }

    protected void acquireWriteLock(LockingReason reason) throws DatabaseLockedException {
        acquireWriteLock(reason, LOCK_TIMEOUT_MS);
    }


    /**
     * Same as acquireWriteLock but for the read lock, and it does not notify listeners on failure.
     */
    protected void acquireReadLock(LockingReason reason, int timeoutMs) throws DatabaseLockedException {
        try {
            if (lock.readLock().tryLock(timeoutMs, TimeUnit.MILLISECONDS)) {
                reasons.push(reason);
                return;
            }
        } catch (InterruptedException e) { /* ignore */ }
        throw new DatabaseLockedException(lock.toString(), reasons.getCurrent(), reason);
    }

    /**
     * Thread-safe way to keep a reference to critical lock reason
     */
    public static class LockReasonStack {

        private LockingReason current;

        private Stack<LockingReason> reasons = new Stack<LockingReason>();

        /**
         * The pushed reason also becomes current at once.
         */
        public synchronized void push(LockingReason reason) {
            reasons.push(reason);
            this.current = reason;
        }

        public synchronized LockingReason getCurrent() {
            return current;
        }

        public synchronized void pop() {
            reasons.pop();
            // When the last reason is popped, current keeps that reason rather than becoming null.
            // Popping an empty Stack throws EmptyStackException.
            if (reasons.size() > 0) {
                this.current = reasons.peek();
            }
        }
    }

    private void notifyWriteLockUnlocked() {
        for (IDatabaseListener l : getDatabaseListeners()) { // iterate over a copy so concurrent modification is safe
            l.writeLockUnlocked();
        }
    }
}

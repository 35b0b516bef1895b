/*
 * Implements every IDatabaseListener callback with an empty body, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package com.fensalix.db;

/**
 * Empty implementation of IDatabaseListener
 */
public class DatabaseListenerAdapter implements IDatabaseListener {

    /**
     * The flag is the session's trusted value that Database passes at login and captures before
     * logout.
     */
    @Override
    public void loggedIn(boolean trusted) { }

    @Override
    public void loggedOut(boolean trusted) { }

    @Override
    public void loggingOut() { }

    @Override
    public void propertyChanged(PropertyChangedEvent e) { }

    @Override
    public void structureChanged(TransactionEvent e) { }

    @Override
    public void syncSessionFinished() { }

    @Override
    public void syncSessionStarted(boolean trusted) { }

    @Override
    public void transactionCommitted() { }

    @Override
    public void transactionRolledBack() { }

    @Override
    public void writeLockUnlocked() { }
}

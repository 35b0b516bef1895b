/*
 * Ties a view to database events: constructing an instance registers its listener with the
 * controller's database, and each event becomes one of three hooks. A login not restored from
 * cache calls onSessionStarted, a non-silent logout or a finished sync session calls
 * onSessionEnded, and a commit or rollback calls onTransactionEnded. refreshMenu unregisters the
 * listener.
 */
package com.fensalix.bfolders.dataview;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.xwork.Refreshable;

public abstract class DatabaseListeningView implements Refreshable {

    IDatabaseListener listener = new DatabaseListenerAdapter() {

        @Override
        public void loggedIn(boolean fromCache) {
            if (fromCache) {
                return;
            }
            DatabaseListeningView.this.onSessionStarted();
        }

        @Override
        public void loggedOut(boolean silent) {
            if (silent) {
                return;
            }
            DatabaseListeningView.this.onSessionEnded();
        }

        @Override
        public void syncSessionFinished() {
            DatabaseListeningView.this.onSessionEnded();
        }

        @Override
        public void transactionCommitted() {
            DatabaseListeningView.this.onTransactionEnded();
        }

        @Override
        public void transactionRolledBack() {
            DatabaseListeningView.this.onTransactionEnded();
        }

    };

    public DatabaseListeningView() {
        // BaseController.getDatabase must already be available whenever a subclass is constructed.
        BaseController.getDatabase().addListener(this.listener);
    }

    @Override
    public void refreshMenu() {
        BaseController.getDatabase().removeListener(this.listener);
    }

    protected void onSessionStarted() {

    }

    public abstract void onSessionEnded();

    protected abstract void onTransactionEnded();

}

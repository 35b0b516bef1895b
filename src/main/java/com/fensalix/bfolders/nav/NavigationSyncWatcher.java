/*
 * Resets the progress of a RetrieveLocationJob when a sync session finishes or the database
 * reports a logout. It also resets that progress when the navigator publishes a change whose new
 * location is null while the database is still logged in locally. The constructor registers both
 * listeners, and refreshMenu removes only the database listener.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.db.Database;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.xwork.Refreshable;

public class NavigationSyncWatcher implements Refreshable {

    private IDatabaseListener databaseListener = new DatabaseListenerAdapter() {
        
        @Override
        public void syncSessionFinished() {
            refresherOf(NavigationSyncWatcher.this).resetProgress();
        }

        @Override
        public void loggedIn(boolean isLoggedIn) {

            // only logging out resets the refresher

            if (!isLoggedIn) {
                refresherOf(NavigationSyncWatcher.this).resetProgress();
            }
        }

    };

    private NavigationListener changeListener = new NavigationListener() {

        @Override
        public void onLocationChanged(NavigationChange change) {

            // location was cleared while the database is still logged in locally

            NavigationState oldLocation = change.getNewLocation();
            // The new location is null once the navigator's history has been emptied, for example
            // by clearHistory or by removeDisposedLocations.
            if (oldLocation == null && databaseOf(NavigationSyncWatcher.this).isLoggedInLocally()) {
                refresherOf(NavigationSyncWatcher.this).resetProgress();
            }

        }
    };

    private Navigator navigator;
    private Database database;
    private RetrieveLocationJob refresher;

    public NavigationSyncWatcher(Navigator navigator, Database database) {
        this.navigator = navigator;
        this.database = database;
        this.refresher = new RetrieveLocationJob(navigator);
        navigator.addListener(changeListener);
        database.addListener(databaseListener);
    }

    /**
     * The navigation listener added in the constructor stays registered with the navigator after
     * this call.
     */
    @Override
    public void refreshMenu() {
        database.removeListener(databaseListener);
    }

    /**
     * These static accessors let the anonymous listeners reach this instance's fields through the
     * outer reference.
     */
    static Database databaseOf(NavigationSyncWatcher $this) {
        return $this.database;
    }

    static RetrieveLocationJob refresherOf(NavigationSyncWatcher $this) {
        return $this.refresher;
    }

}

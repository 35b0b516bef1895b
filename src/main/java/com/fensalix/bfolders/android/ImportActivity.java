/*
 * Imports content shared to the app: once the database is unlocked locally, it restores the
 * utility pack through IapActions, then lets the user pick a destination in a BrowseDialog and
 * runs a PasteActivityTask there. When the database is still locked it shows an unlock dialog, and
 * a loggedInLocally event from EventHub retries the import. The attempt runs on every onStart and
 * on each login event.
 */
package com.fensalix.bfolders.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fensalix.bfolders.android.comps.FingerprintDialogListener;
import com.fensalix.bfolders.android.dialogs.BrowseDialog;
import com.fensalix.bfolders.android.dialogs.UnlockDatabaseDialog;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.nav.NavigationState;

import events.AppEvent;
import events.EventHub;
import events.EventObserver;

public class ImportActivity extends BaseActivity implements FingerprintDialogListener {

    /**
     * The intent last accepted for import; comparing by identity stops a repeated onStart or login
     * event from showing the move dialog twice for one intent.
     */
    private Intent importIntent;
    
    private EventObserver loginListener = new EventObserver() {
        @Override
        public void onEvent(AppEvent event) {
            if ("loggedInLocally".equals(event.getName())) {
                importIfLoggedIn();
            }
        }
    };

    private void importIfLoggedIn() {
        if (BaseController.getDatabase().isLoggedInLocally()) {
            get2(IapActions.class).restoreUtilityPack(new Runnable() {
                @Override
                public void run() {
                    Intent intent = ImportActivity.this.getIntent();
                    
                    String action = intent.getAction();
                    String type = intent.getType();
                    if (ImportActivity.this.importIntent == intent 
                        || type == null
                        || Intent.ACTION_MAIN.equals(action)) {
                        return;
                    }

                    ImportActivity.this.importIntent = intent;
                    showMoveDialog();
                }
            }, this);
        } else if (findNewDatabaseDialog() == null) {
            FragmentManager fm = getSupportFragmentManager();
            UnlockDatabaseDialog dialog = UnlockDatabaseDialog.newInstance(
                String.format(getString(ResourceIds.RawIds.NEW_DATABASE_PROMPT), 
                    AppController.getInstance2().getDbLocationName()));
            dialog.setCancelable(true);
            dialog.setShowsDialog(true);
            dialog.show(fm, UnlockDatabaseDialog.UNLOCK_DIALOG_TAG);
        }
    }

    private DialogFragment findNewDatabaseDialog() {
        FragmentManager fm = getSupportFragmentManager();
        return (DialogFragment)fm.findFragmentByTag(UnlockDatabaseDialog.UNLOCK_DIALOG_TAG);
    }

    private void showMoveDialog() {
        FragmentManager fm = getSupportFragmentManager();
        new BrowseDialog(new ObjectConsumer() {
        	@Override
        	public void accept(Object value) {
        	    // The dialog returns the chosen destination as a NavigationState, which
        	    // PasteActivityTask receives together with this activity.
        	    NavigationState selectedState = (NavigationState)value;
        	    PasteActivityTask op = new PasteActivityTask(selectedState, ImportActivity.this);
        	    AppController.getInstance2().runOperation(op, null);
        	}
        }, true, ResourceIds.RawIds.MOVE_PROMPT).show(fm, "move");
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
    }

    /**
     * Cancelling a dialog ends the activity, while a plain dismissal leaves it open.
     */
    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.MenuIds.IMPORT);

        AppController controller = AppController.getInstance2();
        controller.onActivityCreated(this, savedInstanceState);
        
        UiHelper.applyWindowInsets(findViewById(ResourceIds.IdIds.IMPORT_ROOT));
        
        // Removed in onDestroy, so the observer stops calling importIfLoggedIn after the activity
        // is gone.
        EventHub.getInstance().addObserver(loginListener);
    }

    @Override
    protected void onDestroy() {
        EventHub.getInstance().removeObserver(loginListener);
        AppController.getInstance2().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance2().onActivityStarted(this);
        
        importIfLoggedIn();         
    }

    @Override
    protected void onStop() {
        AppController.getInstance2().onActivityStopped(this);
        super.onStop();
    }

}

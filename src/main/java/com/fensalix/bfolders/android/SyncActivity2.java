/*
 * Runs peer sync on Android on top of BaseSyncController, keeping Wi-Fi and wake locks held for
 * each sync session and optionally showing a progress dialog on the top activity. start2 registers
 * a database listener, and stop2 removes it and releases any locks still held. The listener's
 * start and finish callbacks drive the shared wifiLock, wakeLock and progressDialog fields. The
 * class also opens peer details by list index, supplies the sync port and names the platform.
 */
package com.fensalix.bfolders.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.BaseSyncController;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.SyncServerParams;
import com.fensalix.db.discovery.PeerInfo;

import java.util.List;

public class SyncActivity2 extends BaseSyncController {

    /**
     * Both locks are non-null only between a session start and its finish or stop2.
     */
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;

    ProgressDialog progressDialog;

    static void onSyncStarted(SyncActivity2 syncActivity2) {
         syncActivity2.acquireWakeLocks();
    }

    static void onSyncFinished(SyncActivity2 syncActivity2) {
        syncActivity2.releaseWakeLocks();
    }

    /**
     * Each field is cleared after release, so a second call, such as stop2 after a finished
     * session, does nothing.
     */
    private void releaseWakeLocks() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void acquireWakeLocks() {
        WifiManager wifi = (WifiManager) ((AppController) app).appContext.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "wififulllock");
        // Reference counted, so each acquire needs one release, which releaseWakeLocks supplies.
        wifiLock.setReferenceCounted(true);
        wifiLock.acquire();

        PowerManager power = (PowerManager) ((AppController) app).appContext.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when sync starts, and FULL_WAKE_LOCK keeps it
        // on during the session.
        wakeLock = power.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "cpulock");
        wakeLock.setReferenceCounted(true);
        wakeLock.acquire();
    }

    SyncActivity2(AppController ac) {
    	super(ac);
    }

    protected SyncServerParams createSyncServerParams() {
		return new SyncServerParams(SyncManager.getInstance().getPort()) ;
	}

	public void start2() {
		super.start2();
		BaseController.getDatabase().addListener(syncListener);
	}

	protected boolean usesFileSystemDiscovery() { return false ; }

	public void stop2() {
		BaseController.getDatabase().removeListener(syncListener);
		super.stop2();
		// Releasing here covers a stop that happens while a session is still running.
		releaseWakeLocks();
	}

IDatabaseListener syncListener = new DatabaseListenerAdapter(){
		public void syncSessionStarted(final boolean showProgress) {
            // Locks are taken on the callback's own thread, while the dialog work is posted
            // through AppController.
            SyncActivity2.onSyncStarted(SyncActivity2.this) ;
			AppController.getInstance2().postDelayed(new Runnable() {
				public void run() {
					if(showProgress) {
						FragmentActivity topActivity = AppController.getInstance2().getTopActivity();
						if(topActivity != null)
						progressDialog = ProgressDialog.show(topActivity, null,	AppController.getInstance2().getTopActivity().getString(R.string.syncingMessage));
					}
				}
			});
		}
		public void syncSessionFinished() {
            SyncActivity2.onSyncFinished(SyncActivity2.this);
			AppController.getInstance2().postDelayed(new Runnable() {

				public void run() {
					// The dialog may already be gone. An IllegalArgumentException from dismiss is
					// ignored, and the field is cleared in every case.
					if(progressDialog != null && progressDialog.getWindow() != null) {
						try {
							progressDialog.dismiss();
						}
						catch(IllegalArgumentException e) {
						}
					}
					progressDialog = null;
				}
			});
		}
	};

	public void openPeerDetails(PeerInfo peer) {
		app.beforeNavigate();
		AppSettings set = AppSettings.getInstance();
		List<PeerInfo> peers = set.getPeers();
		// PeerDetailsActivity receives this position in the saved peer list as "pindex"; a peer
		// that is not in the list opens nothing.
		int index = peers.indexOf(peer);
		if (index == -1) {
			return;
		}

		Intent i = new Intent().setClass(AppController.getInstance2().getTopActivity(), PeerDetailsActivity.class);
		i.putExtra("pindex", index);
		i.setAction("edit");
		AppController.getInstance2().getTopActivity().startActivity(i);
	}


	protected void updateStatus() {};


	protected String getPlatform() {
		return "Android";
	}

}

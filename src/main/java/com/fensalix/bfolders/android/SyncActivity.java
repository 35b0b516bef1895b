/*
 * Shows this device's sync status and a list of known peers. From here the user can start a sync
 * with a peer, block or forget a peer that was added by hand, open help, or open Wi-Fi settings.
 * Events from the sync controller, the discovery service, the sync server and the database arrive
 * through listener objects, and each one posts a redraw through AppController instead of changing
 * views inline. updateNetworkStatus fills the title, icon and status text, while updatePeerList
 * chooses between the peer list and the empty-state text. The listeners and a self-rescheduling
 * refresh are active only between onStart and onStop, which add and remove them in matching pairs.
 */
package com.fensalix.bfolders.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.BaseSyncController;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.IService;
import com.fensalix.db.ServiceListener;
import com.fensalix.db.SyncServerParams;
import com.fensalix.db.discovery.NetworkDiscoveryService;
import com.fensalix.db.discovery.NetworkInfo;
import com.fensalix.db.discovery.PeerInfo;
import com.fensalix.db.discovery.SyncState;

import java.util.EventObject;
import java.util.List;

public class SyncActivity extends BaseActivity {
    
    /**
     * Delay in milliseconds before closing after a completed sync. A quarter of it, 500 ms, is the
     * period of the row refresh.
     */
    private static final int REFRESH_DELAY_MS = 2000;
    private ListView peerList;
    private ImageView networkIcon;
    private TextView statusText, emptyText;
    private Button syncButton, helpButton;
    private PeerInfoAdapter peerAdapter;
    /**
     * Set when the database reports a server-side sync session. While it is true, updatePeerList
     * hides the peers and shows the sync-in-progress text.
     */
    private boolean syncInProgress;
    /**
     * Set for a session that is not server-side. It is cleared together with syncInProgress when
     * any session finishes.
     */
    protected boolean syncSessionActive;
    /**
     * True only while updateNetworkStatus or updatePeerList runs. The help, sync and peer-click
     * handlers return early while it is set.
     */
    private boolean refreshing;
    /**
     * Checked by refreshRunnable, so the refresh chain ends once onStop clears it.
     */
    private boolean started; // Is the activity started
    
    /**
     * Context menu item ids, offset from Menu.FIRST so the three stay distinct.
     * onContextItemSelected dispatches on them.
     */
    private static final int MENU_ITEM_SELECT               = Menu.FIRST;
    private static final int MENU_ITEM_FORGET               = Menu.FIRST + 1;
    private static final int MENU_ITEM_BLOCK                = Menu.FIRST + 2;


    /**
     * A network change redraws both the status and the list, a state change redraws the list, and
     * a peer change goes to onSyncStateChanged. A selected-peer change is ignored.
     */
    BaseSyncController.SyncListener networkListener = new BaseSyncController.SyncListener() {
        @Override
        public void onNetworkChanged(EventObject ev) {
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNetworkStatus();
                    updatePeerList();
                }
            });
        }
        
        @Override
        public void onStateChanged() {
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePeerList();
                }
            });
        }

        @Override
        public void onPeerChanged(final BaseSyncController.PeerEvent ev) {
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSyncStateChanged(ev);
                }
            });
        }

        @Override
        public void onSelectedPeerChanged() {
        }
    };

    /**
     * Registered with both the discovery service and the sync server in onStart. A state change
     * from either one redraws only the status text, because that text holds both the server line
     * and the discovery line.
     */
    ServiceListener serviceListener = new ServiceListener() {
        @Override
        public void onStateChanged(EventObject ev) {
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNetworkStatus();
                }
            });
        }
    };

    
    
	/**
	 * Tracks sync sessions reported by the database, so that updatePeerList can hide the peers
	 * during a server session.
	 */
	IDatabaseListener databaseListener = new DatabaseListenerAdapter() {

		@Override
		public void syncSessionStarted(boolean server) {
		    // When server is true, syncInProgress is set, which makes updatePeerList show the
		    // sync-in-progress text. Otherwise only syncSessionActive is set and the list stays
		    // visible.
		    if (server) {            
		        syncInProgress = true;
		    } else {
		        syncSessionActive = true;
		    }
            // The methods below are invoked asynchronously 
			AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePeerList();
                }
            });
		}

        @Override
		public void syncSessionFinished() {
            // Both flags are cleared whichever kind of session finished, so the next list update
            // shows the peers again.
            syncInProgress = false;
            // TODO: is this needed ?
            syncSessionActive = false;
         // The methods below are invoked asynchronously 
            AppController.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePeerList();
                }
            });
		}
    };
    

    /**
     * Redraws the existing rows without rebuilding the adapter, then reposts itself every 500 ms
     * while started. This keeps row contents current between peer events.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // peerAdapter is null while the peer list is hidden
            if (peerAdapter != null) {
                peerAdapter.notifyDataSetChanged();
            }
            if (started) {
                scheduleRefresh();
            }
        }
    };
    
    
    /**
     * Covers three cases: no NetworkInfo at all, a network with connectivity, or a network without
     * connectivity. The refreshing flag is cleared in finally, so an exception cannot leave the
     * buttons ignoring taps.
     */
    private void updateNetworkStatus() {
        refreshing = true;
        try {
            TextView ordinaryText = ((TextView)this.findViewById(R.id.s_title)); 

           NetworkInfo networkInfo = AppController.getInstance().getStateManager().getNetworkInfo(); 
           
           if (networkInfo == null) {
               networkIcon.setVisibility(View.INVISIBLE);
               ordinaryText.setText(R.string.network_unavailable);
               statusText.setText("");
               
           } else if (networkInfo.isThereNetworkConnectivity()){
               ordinaryText.setText(AppSettings.getInstance().getDeviceName());
               Drawable networkDrawable = getResources().getDrawable(
                       networkInfo.isThereDiscovery() 
                           ? R.drawable.image_sync_active_band
                           : R.drawable.image_sync_active);
               networkIcon.setImageDrawable(networkDrawable);
               networkIcon.setVisibility(View.VISIBLE);
               
               IService<SyncServerParams> server = BaseController.getDatabase().getSyncServer();
               // Addresses and port appear only when the sync server reports started. Otherwise
               // the server-not-running text takes that line.
               boolean serverStarted = server.isStarted() && networkInfo.isThereNetworkConnectivity();
               SyncServerParams serverParams = server.getParams();
               // A missing params object yields the port-unknown text instead of a number.
               String portstr = serverParams == null 
                       ? getString(R.string.port_unknown) 
                       : String.valueOf(serverParams.port);

               String connectOnString = serverStarted ? getString(R.string.address_label) + ": " + BaseSyncController.joinAddresses(networkInfo.connectedAddresses) 
                       + " " + getString(R.string.port_label) + ": " + portstr
                         : getString(R.string.server_not_running);
               
               NetworkDiscoveryService nds = AppController.getInstance().getStateManager().getDiscoveryService();
               
               // Discovery shows as on only when the network supports it and the discovery service
               // is running.
               boolean discoveryStarted = networkInfo.isThereDiscovery() && nds.isStarted();
               String discoSetting = getString(R.string.discovery_label);
               String discoStatus = discoSetting + " " + getString(discoveryStarted ? R.string.discovery_on : R.string.discovery_off);
               
               String statusString = connectOnString + "\n" + discoStatus;
               statusText.setText(statusString);
           } else {
               ordinaryText.setText(R.string.no_network);
               networkIcon.setVisibility(View.INVISIBLE);
               statusText.setText(R.string.no_network_hint);
           }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Builds a new adapter from the state manager's current peers on every call, or shows
     * explanatory text in place of the list. It runs from onStart and from network, state and
     * session events.
     */
    private void updatePeerList() {
        refreshing = true;
        try {
           List<PeerInfo> peers = AppController.getInstance().getStateManager().getPeers();
           NetworkInfo networkInfo = AppController.getInstance().getStateManager().getNetworkInfo(); 
           
           // The list is shown when no server session is running and there is at least one peer,
           // or when there is no NetworkInfo at all. Example: two peers and no session shows the
           // list. Two peers during a server session shows the sync-in-progress text. No peers,
           // with connectivity but no discovery, shows the no-peers hint.
           boolean hasPeers = (!syncInProgress && peers.size() > 0) || networkInfo == null;
           peerList.setVisibility(hasPeers ? View.VISIBLE : View.GONE);
           emptyText.setVisibility(hasPeers ? View.GONE : View.VISIBLE);
           
           if (hasPeers) {
               peerAdapter = new PeerInfoAdapter(this, R.layout.peer_list_item, peers);
               peerList.setAdapter(peerAdapter);
           } else {
               // A null adapter signals to refreshRunnable, onSyncStateChanged and removePeer that
               // no list is on screen.
               peerAdapter = null;
               if (syncInProgress) {
                   emptyText.setText(R.string.sync_in_progress);
               } else {
                   if (peers.size() > 0) {
                       emptyText.setText("");
                   } else {
                       // With neither discovery nor connectivity, the text stays empty.
                       String instructions = "";
                       if (networkInfo != null) {
                           if (networkInfo.isThereDiscovery()) {
                               instructions = getString(R.string.no_peers_discovery_hint);
                           } else if (networkInfo.isThereNetworkConnectivity()) {
                               instructions = getString(R.string.no_peers_hint);
                           }
                       }
                       
                       emptyText.setText(instructions);
                   }                   
               }
           }
        } finally {
            refreshing = false;
        }
    }
    
    /**
     * Any peer change redraws the rows. When that peer's client-side sync reaches COMPLETED,
     * lockAndClose is posted to run after REFRESH_DELAY_MS, which is 2000 ms.
     */
    private void onSyncStateChanged(BaseSyncController.PeerEvent ev) {
        if (peerAdapter != null) {
            peerAdapter.notifyDataSetChanged();
        }
        // Close once the sync client has completed
        SyncState clientState = ev.peer.syncClientState;
        if (clientState != null && clientState == SyncState.COMPLETED) {
            AppController.getInstance().postWithPriority(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance().lockAndClose();
                }
            }, REFRESH_DELAY_MS);
        }
    }
    
    /**
     * Opens the peer at the given row in the state manager and asks it to sync at once. It does
     * nothing while no adapter is set. Both row clicks and the sync menu item use it.
     */
    private void removePeer(int position) {
        if (peerAdapter == null) {
            return;
        }
        PeerInfo peer = (PeerInfo) peerAdapter.getItem(position);
        AppController.getInstance().getStateManager().openPeer(peer);
        AppController.getInstance().getStateManager().syncNow();
    }
    
    /**
     * Opens the help_url string resource with an ACTION_VIEW intent, so whichever app handles that
     * URI shows it.
     */
    protected void openHelp() {
        if (refreshing) {
            return;
        }
        String dataUrlStr = getResources().getString(R.string.help_url);
        Uri uri = Uri.parse(dataUrlStr);
        Intent intent = new Intent(); 
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    
    /**
     * Hands off to AppController's peer details screen instead of syncing a listed peer directly.
     */
    protected void startSync() {
        if (refreshing) {
            return;
        }
        AppController.getInstance().openPeerDetails();
    }

    /**
     * A row click starts a sync with that peer through removePeer.
     */
    protected void onPeerClicked(AdapterView<?> parent, View view, int position, long id) {
        if (refreshing) {
            return;
        }
        removePeer(position);
    }


    /**
     * AppController is told of the activity before the layout is set. Every view field used by the
     * update methods is assigned here, so those methods must not run before onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppController.getInstance().onActivityCreated(this, savedInstanceState);
        
        setContentView(R.layout.sync_activity);

        peerList = (ListView)findViewById(R.id.lv_entries);
        emptyText = (TextView)findViewById(R.id.empty);
        
        peerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SyncActivity.this.onPeerClicked(parent, view, position, id);
          }
        });
     
        syncButton = (Button)findViewById(R.id.bu_open);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
        
        helpButton = (Button)findViewById(R.id.bu_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        Button settingsButton = (Button)findViewById(R.id.bu_settings);
        settingsButton.setOnClickListener(v -> AppController.getInstance().openWifiSettings());
        
        statusText = (TextView)findViewById(R.id.statusText);
        networkIcon = (ImageView)findViewById(R.id.networkIcon);
        
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(peerList);

        UiHelper.applyWindowInsets(findViewById(R.id.linearLayout1));

        // Back closes through lockAndClose instead of the default finish, the same as the home
        // item in onOptionsItemSelected.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppController.getInstance().lockAndClose();
            }
        });
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      PeerInfo pi = (PeerInfo) peerAdapter.getItem(info.position);
      boolean manual = !pi.isDiscovered;
      menu.add(0, MENU_ITEM_SELECT, 0, R.string.menu_sync);
      if (manual) {
          menu.add(0, MENU_ITEM_BLOCK, 0, R.string.menu_block);
          menu.add(0, MENU_ITEM_FORGET, 0, R.string.menu_forget);
      }
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            AppController.getInstance().lockAndClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The state manager is active only while the activity is in the foreground, between onResume
     * and onPause.
     */
    @Override
    protected void onPause() {
        AppController.getInstance().getStateManager().deactivate();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().getStateManager().activate();
    }

    /**
     * Adds the listener registrations, then draws the screen once so it is current before any
     * event arrives, then starts the refresh chain. started is set before scheduleRefresh so that
     * the first run reposts itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance().onActivityStarted(this);
        // Start listening to network changes
        AppController.getInstance().getStateManager().addListener3(networkListener);
        AppController.getInstance().getStateManager().getDiscoveryService().addServiceListener(serviceListener);
        // Start listening to database changes
        BaseController.getDatabase().addListener(databaseListener);
        BaseController.getDatabase().getSyncServer().addServiceListener(serviceListener);
        // Make sure the screen is up to date 
        updateNetworkStatus();
        updatePeerList();
        
        started = true;
        scheduleRefresh();
    }

    /**
     * started is cleared first so that a pending refreshRunnable does not repost. Each listener is
     * then removed from the same source it was added to in onStart.
     */
    @Override
    protected void onStop() {
        started = false;
        AppController.getInstance().getStateManager().removeListener3(networkListener);
        AppController.getInstance().getStateManager().getDiscoveryService().removeServiceListener(serviceListener);
        BaseController.getDatabase().removeListener(databaseListener);
        BaseController.getDatabase().getSyncServer().removeServiceListener(serviceListener);
        AppController.getInstance().onActivityStopped(this);
        super.onStop();
    }

    /**
     * Posts refreshRunnable after REFRESH_DELAY_MS / 4, that is 2000 / 4 = 500 ms.
     */
    void scheduleRefresh() {
        AppController.getInstance().postWithPriority(refreshRunnable, REFRESH_DELAY_MS / 4);
    }
    
    
    /**
     * Handles the three ids added in onCreateContextMenu. Any other item returns false, so the
     * framework can pass it on.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      if (item.getItemId() == MENU_ITEM_SELECT) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        removePeer(info.position);
        return true;
      }
      if (item.getItemId() == MENU_ITEM_BLOCK) {
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
          PeerInfo peer = (PeerInfo) peerAdapter.getItem(info.position);
          AppController.getInstance().getStateManager().blockPeer(peer);
          return true;
      }
      if (item.getItemId() == MENU_ITEM_FORGET) {
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
          PeerInfo peer = (PeerInfo) peerAdapter.getItem(info.position);
          // The peer is opened first and removeManualPeer is called afterwards, because
          // removeManualPeer takes no peer argument.
          AppController.getInstance().getStateManager().openPeer(peer);
          AppController.getInstance().getStateManager().removeManualPeer();
          return true;
      }
      return false;
    }
}

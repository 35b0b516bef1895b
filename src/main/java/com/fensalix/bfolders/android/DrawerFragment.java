/*
 * Builds the navigation drawer: a spinner shown only when the settings offer a database location
 * choice, and a list of menu entries whose contents and checked row follow the current navigation
 * state. Three sources trigger a rebuild through updateMenu: navigation changes that switch the
 * data view, settings state changes, and changes of the rate promo item. A click on an entry runs
 * the matching controller command or navigation, closes the drawer and rebuilds the menu.
 * Listeners added in onCreate and onCreateView are removed in onDestroy.
 */
package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fensalix.bfolders.android.NavigationAdapter.MenuItem2;
import com.fensalix.bfolders.android.promo.RatePromoOperation;
import com.fensalix.bfolders.base.Commands;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.cmd.nav.NavTraverseOperation;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.nav.NavigationChange;
import com.fensalix.bfolders.nav.NavigationListener;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.ChangeEvent;
import com.fensalix.xwork.ChangeListener;
import com.fensalix.xwork.ObservableItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends Fragment  {
	public static final String TAG = "DrawerFragmentTag";
	

	private ListView listView;
	private Spinner spinner;
	private View rootView;
	private ObservableItem promo;
	
	/**
	 * Rebuilds the menu inline when the promo item reports a change, so the LOVE entry follows
	 * promo.isEnabled().
	 */
	ChangeListener navListener = new ChangeListener() {
        @Override
        public void onChanged(ChangeEvent event) {
            NavigationState state = AppController.getInstance2().getNavigation().currentLocation();
            updateMenu(state);
        }
    };

    /**
     * Unlike navListener, defers the rebuild through AppController.postDelayed instead of running
     * it inside the settings callback.
     */
    SyncManager.StateListener settingsListener = new SyncManager.StateListener() {
        @Override
        public void onStateChanged() {
            AppController.getInstance2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NavigationState state = AppController.getInstance2().getNavigation().currentLocation();
                    updateMenu(state);
                }
            });
        }
    };
	
	/**
	 * Ignores location changes that keep the same data view, since the menu only depends on which
	 * view is active; the rebuild uses the change's new location instead of rereading the
	 * navigation.
	 */
	public class NavHandler implements NavigationListener {
		@Override
		public void onLocationChanged(final NavigationChange change) {
			if (change.isDataViewChanged()) {
				AppController.getInstance2().postDelayed(new Runnable() {
					@Override
					public void run() {
						updateMenu(change.getNewLocation());
					}
				});
			}
		}

	}
	NavHandler navHandler = new NavHandler();
	
	
	/**
	 * Hands the first rebuild to renderOrDefer, so it runs within the transaction the controller
	 * supplies, now or later; the transaction argument itself is not read.
	 */
	private void reloadNavigation() {
		AppController.getInstance2().renderOrDefer(new TransactionAction() {
			@Override
			public void execute(Transaction transaction) throws DataException {
				NavigationState state = AppController.getInstance2().getNavigation().currentLocation();
				updateMenu(state);
			}
		});
	}
	
	/**
	 * Requires onCreateView to have assigned spinner, listView and promo. A null state yields only
	 * HELP; otherwise eight entries are listed, and an enabled promo appends SEPARATOR and LOVE,
	 * giving 3 or 10 entries in those cases. A fresh NavigationAdapter replaces the old one on
	 * each call.
	 */
	void updateMenu(NavigationState state) {
		                
		if (AppSettings.getInstance().hasDbLocationChoice()) {
		    this.spinner.setVisibility(View.VISIBLE);
		} else {
            this.spinner.setVisibility(View.GONE);		    
		}
		
		List<MenuItem2> items = new ArrayList<MenuItem2>();
        if (state == null ) {
            items.add(MenuItem2.HELP);
        } else {
            items.add(MenuItem2.FOLDERS); 
            items.add(MenuItem2.AGENDA); 
            items.add(MenuItem2.TRASH);
            items.add(MenuItem2.SEPARATOR);
            items.add(MenuItem2.SYNC);
            items.add(MenuItem2.LOCK);
            items.add(MenuItem2.SETTINGS);
            items.add(MenuItem2.HELP);
        }
		
		if (this.promo.isEnabled()) {
    		items.add(MenuItem2.SEPARATOR);
    		items.add(MenuItem2.LOVE);
		}
		
		NavigationAdapter adapter = new NavigationAdapter(getActivity(), ResourceIds.MenuIds.NAV_ITEM, items);
		listView.setAdapter(adapter);
		
		// emulate radio button behavior
		if (state != null) {
		    // Only the three top-level views map to a row; with state on FOLDERS_VIEW the FOLDERS
		    // row at position 0 is checked, and any other data view leaves selected at -1.
		    int selected = -1;
		    DataView dataView = state.getDataView();
		    if (dataView == DataViewRegistry.FOLDERS_VIEW) {
	            selected = adapter.getPosition(MenuItem2.FOLDERS);
		    } else if (dataView == DataViewRegistry.TRASH_VIEW) {
	            selected = adapter.getPosition(MenuItem2.TRASH);
		    } else if (dataView == DataViewRegistry.AGENDA_VIEW) {
	            selected = adapter.getPosition(MenuItem2.AGENDA);
		    }    
		    
		    listView.setItemChecked(selected, true);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered per fragment instance and removed again in onDestroy. Without the removal, a
        // discarded fragment would keep receiving settings changes.
        AppSettings.getInstance().addListener(this.settingsListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.MenuIds.DRAWER, container, false);
		
		// Apply window insets manually
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
		    Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
		    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		    params.topMargin = statusBars.top;
		    params.leftMargin = statusBars.left;
		    params.rightMargin = statusBars.right;
		    v.setLayoutParams(params);
		    return insets;
		});
		
        spinner = (Spinner)rootView.findViewById(ResourceIds.IdIds.NAV_SPINNER);
        UiHelper.setupThemeSpinner(spinner, getActivity());

		listView = (ListView)rootView.findViewById(ResourceIds.IdIds.NAV_LIST);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppController controller = AppController.getInstance2();
                // Items come from the adapter, so a position maps into whatever list updateMenu
                // built last; SEPARATOR and unlisted items fall to the default branch and only
                // close the drawer and rebuild.
                MenuItem2 item = (MenuItem2)parent.getAdapter().getItem(position);
                switch (item) {
                case SYNC: {
                    controller.executeHandler(Commands.dbBackupCmd);
                    break;
                }
                case LOCK:
                    controller.executeHandler(Commands.dbSyncCmd);
                    break;
                case AGENDA: 
                    // Navigation is enqueued rather than run inline; if it changes the data view,
                    // NavHandler rebuilds the menu again.
                    controller.enqueue(new NavTraverseOperation(DataViewRegistry.AGENDA_VIEW, controller), null);
                    break;
                case FOLDERS:
                    controller.enqueue(new NavTraverseOperation(DataViewRegistry.FOLDERS_VIEW, controller), null);
                    break;
                case TRASH:
                    controller.enqueue(new NavTraverseOperation(DataViewRegistry.TRASH_VIEW, controller), null);
                    break;
                case LOVE:
                    controller.executeHandler(promo);
                    break;
                case SETTINGS:
                    controller.openSettings();
                    break;
                case HELP:
                    controller.openHelp();
                    break;
                default:
                    break;
                }
                
                // The result of getActivity() is cast to MainActivity; any other host throws
                // ClassCastException here.
                DrawerLayout drawerLayout = ((MainActivity)getActivity()).getDrawerLayout();
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                
                // Rebuilds the menu after every click, so the checked row again reflects the
                // current location rather than the clicked entry.
                NavigationState state = AppController.getInstance2().getNavigation().currentLocation();
                updateMenu(state);
            }
        });

		// promo must exist before reloadNavigation, because updateMenu reads promo.isEnabled().
		promo = new RatePromoOperation();
		promo.addListener(navListener);
		
		AppController.getInstance2().getNavigation().addListener(navHandler);
		reloadNavigation();
		
		return rootView;
	}

	
	@Override
	public void onDestroy() {
		// Undoes the three registrations made in onCreate and onCreateView, so that listeners stop
		// calling into a discarded fragment.
		AppController.getInstance2().getNavigation().removeListener(navHandler);
        AppSettings.getInstance().removeListener(this.settingsListener);

		promo.removeListener(navListener);
		promo.refreshMenu();
		
		super.onDestroy();
	}

}

/*
 * A folder picker dialog fragment with its own Navigator, separate from the app's main navigation.
 * onCreateDialog inflates the layout, creates the navigator, registers a LocationListener and
 * queues LoadItemsOp to choose a start location. That location is the static selection path if
 * set; otherwise it is the main navigation's folder when that shows the folders view, or else the
 * view root. Each location change reported to the listener runs reload, which stores the item path
 * into selection and refreshes the list, path status, title and icon. Tapping a row opens the
 * item. The action button and the back key step one level up. OK passes the navigator's current
 * location to the static callback.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ItemListAdapter;
import com.fensalix.bfolders.android.R;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.op.ReadOperation;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.dataview.DataView;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.event.ItemOpener;
import com.fensalix.bfolders.nav.NavigationChange;
import com.fensalix.bfolders.nav.NavigationListener;
import com.fensalix.bfolders.nav.NavigationPathUtil;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.StorageException;

import java.util.ArrayList;

public class BrowseDialog extends BaseDialogFragment implements NavigationSource {

    private static final String titleKey = "title";
    /**
     * Argument keys; the stored values are read back in onStart and createActionDialog.
     */
    private static final String fullscreenKey = "isFullscrenn";

    /**
     * Static, so every instance shares one consumer and the latest constructor call decides which
     * one OK reaches.
     */
    private static ObjectConsumer callback;
    /**
     * Item path of the last rendered location, written on every reload. When it is non-null,
     * LoadItemsOp restores that path instead of picking a default, so a new picker starts where
     * the last one stopped.
     */
    private static Object [] selection;
    private ListView listView;
    private TextView statusView;
    private TextView typeView;
    private ImageView iconView;
    private ImageButton actionButton;

    /**
     * Keeps the fullscreen flag and title resource in the arguments bundle, which the framework
     * also hands to an instance made with the no-argument constructor below.
     */
    public BrowseDialog(ObjectConsumer callback, boolean useFullscreen, int titleResource)
    {
        Bundle args = new Bundle();
        this.callback = callback;
        args.putBoolean(fullscreenKey, useFullscreen);
        args.putInt(titleKey, titleResource);
        setArguments(args);
    }


    public BrowseDialog() {
    }

    static ObjectConsumer getCallback() {
        return callback;
    }

    static void setSelection(Object[] objects) {
        selection = objects;
    }

    /**
     * Created in onCreateDialog and set to null in onDestroy; every operation and listener in this
     * class works on it.
     */
    Navigator navigator;

    /**
     * Resolves the item type from the current folder's primary type and lets that type format the
     * title with the session's DateFormats.
     */
    private String describeItem(Transaction txn) throws StorageException, DataException {
        Object item = navigator.currentLocation().getFolder();
        return ItemTypeRegistry.getItemType(txn.getPrimaryType(item)).formatTitle(txn, item, AppSettings.getInstance().getSession());
    }

    // ------------------------------------------------
    //  Events
    // ------------------------------------------------
    private class LoadItemsOp extends ReadOperation {
        @Override
        protected void doInReadTransaction(Transaction transaction, IProgressMonitor monitor) throws Exception {
            // A stored path takes priority and is walked within the same read transaction.
            if(selection != null) {
                NavigationPathUtil.navigateTo(navigator,transaction, monitor, null, selection);
            }
            else {
                DataView view = DataViewRegistry.FOLDERS_VIEW;
                Object item;

                NavigationState location = AppController.getInstance().getNavigation().currentLocation();

                // The main navigation's folder is reused only when it is in this same folders
                // view; a location in another view, or no location, falls back to the root.
                if (location != null && location.getDataView() == view) {
                    // select current folder
                    item = location.getFolder();
                }
                else {
                    // select root
                    item = view.getRoot(transaction);
                }

                navigator.setLocationWithSelection(transaction, monitor, view, item, null);
            }
        }
    }

    /**
     * Hands a tapped item to ItemOpener together with this dialog's navigator, not the app's main
     * one.
     */
    private class OpenItemOp extends ReadOperation {
        private Object item;

        private OpenItemOp(Object item) {
            this.item = item;
        }

        @Override
        protected void doInReadTransaction(Transaction transaction, IProgressMonitor monitor) throws Exception {
            ItemOpener.openItem(item, navigator, transaction, monitor);
        }
    }

    private class LocationListener implements NavigationListener {

        @Override
        public void onLocationChanged(NavigationChange change) {
            onNavigate(change.getNewLocation());
        }
    }

    /**
     * Kept in a field so onDestroy removes the same instance that onCreateDialog added.
     */
    public LocationListener listener = new LocationListener();

    // ------------------------------------------------
    //  User Actions
    // ------------------------------------------------
    private void refresh() {
        // Moves the navigator one level up in a queued read transaction; the action button and the
        // back key both end here.
        AppController.getInstance().enqueue(new ReadOperation() {
            @Override
            protected void doInReadTransaction(Transaction transaction, IProgressMonitor monitor) throws Exception {
                navigator.goUp(transaction, monitor);
            }
        }, null);
    }

    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * A null state is ignored and nothing is rendered.
     */
    private void reload(final NavigationState state) {
        if (state == null)
            return;

        AppController.getInstance().renderOrDefer(new TransactionAction() {
            @Override
            public void execute(Transaction txn) throws DataException {
                // The path is saved first, so the next picker can return here even if one of the
                // later updates throws.
                setSelection(NavigationPathUtil.getItemPath(state, txn));
                updateList(state, txn);
                updateStatus(state, txn);
                updateTitle(txn);
                updateIcon(state, txn);
            }
        });
    }

    private void onNavigate(NavigationState state) {
        reload(state);
    }

    // ------------------------------------------------
    //  UI Binding
    // ------------------------------------------------
    private void updateStatus(NavigationState state, Transaction txn) throws DataException {
        StringBuilder buf = new StringBuilder();
        // appendPath returns a count; with zero the status line is set to GONE, so an empty path
        // takes no space.
        if (ItemFormatter.appendPath(state.getDataView(), state.getFolder(), true, false, txn, buf) > 0) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(buf);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    private void updateIcon(NavigationState state, Transaction txn) throws DataException {
        Object item = state.getFolder();
        DateFormats dateFormats = AppSettings.getInstance().getSession();
        Drawable icon = UiHelper.getItemIcon(item, getActivity(), dateFormats, txn);
        this.iconView.setImageDrawable(icon);
    }

    private void updateTitle(Transaction txn) throws DataException {
        this.typeView.setText(describeItem(txn));
    }

    private void updateList(NavigationState state, Transaction txn) throws DataException {
        // Sorted items from the data view are filtered by isItemAllowed, and the sort order is
        // kept.
        Object[] items = state.getDataView().getSortedItems(state.getFolder(), txn);

        ArrayList<Object> filtered = new ArrayList<Object>();
        for (Object item : items)
            if (state.getDataView().isItemAllowed(item, txn))
                filtered.add(item);
        // With no allowed items the adapter is set to null, so the list shows the empty view
        // registered in onCreateDialog.
        if (filtered.size() > 0) {
            ItemListAdapter listAdapter = new ItemListAdapter(this, getActivity(), R.layout.item_row, filtered, false);
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(null);
        }
    }

    // ------------------------------------------------
    //  Listeners
    // ------------------------------------------------
    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
            Adapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                // position indexes the filtered list that updateList passed to the adapter.
                final Object item = listAdapter.getItem(position);
                AppController.getInstance().enqueue(new OpenItemOp(item), null);
            }
        }
    };

    /**
     * Enabled from creation, so the back key calls refresh instead of closing the dialog.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            refresh();
        }
    };

    // ------------------------------------------------
    //  Lifecycle
    // ------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Reads the flag stored by the constructor; without it the dialog keeps its default size.
        if(getArguments().getBoolean(fullscreenKey)) {
            UiHelper.setFullScreen(getDialog());
        }
    }

    AlertDialog createActionDialog(View content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(content);

        builder.setTitle(getArguments().getInt(titleKey));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK delivers the navigator's current NavigationState, that is, the folder browsed
                // to; without a callback only a toast is shown.
                if(getCallback() != null) {
                    getCallback().accept(navigator.currentLocation());
                }
                else {
                    Toast.makeText(getActivity(),R.string.callback_not_set, Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_browse, (ViewGroup) getView());

        listView = (ListView) view.findViewById(R.id.browseList);
        statusView = (TextView) view.findViewById(R.id.browseStatus);
        typeView = (TextView) view.findViewById(R.id.browseTitle);
        iconView = (ImageView) view.findViewById(R.id.browseItemIcon);
        actionButton = (ImageButton) view.findViewById(R.id.browseRefreshAction);

        TextView emptyView = (TextView) view.findViewById(R.id.browseEmptyMessage);
        emptyView.setText(R.string.browse_empty);

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(listItemListener);
        actionButton.setOnClickListener(refreshListener);
        // Created only after the views are bound, because the listener it notifies updates those
        // views.
        navigator = new Navigator();
        navigator.addListener(listener);

        // LoadItemsOp is queued to choose the start location, while reload renders whatever the
        // navigator holds at this moment.
        AppController.getInstance().enqueue(new LoadItemsOp(), null);
        reload(navigator.currentLocation());

        // assign callback for back button
        AlertDialog actionDialog = createActionDialog(view);

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // once the fragment is destroyed.
        actionDialog.getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Back presses and outside taps do not close the dialog; its buttons do.
        actionDialog.setCancelable(false);

        /* return built dialog */
        return actionDialog;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the navigator reference is dropped.
        navigator.removeListener(listener);
        navigator = null;
        super.onDestroy();
    }

    @Override
    public Navigator getNavigation() {
        return navigator;
    }
}

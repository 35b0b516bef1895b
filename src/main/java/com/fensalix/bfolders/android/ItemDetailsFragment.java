/*
 * Shows the details of the current selection under a toolbar. Each call to showItem swaps in
 * either a placeholder view or a view built by a presenter. updateContent runs showItem and then
 * bindDetails, so bindDetails can hide the toolbar that showItem just made visible, or else fill
 * its item menu. The node, database and app-state listeners are added in onResume and removed in
 * onPause. The toolbar menu is populated through a MenuHolder when the view is created, and that
 * holder is disposed in onDestroy.
 */
package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fensalix.menu.MenuHolder;
import com.fensalix.bfolders.selection.ItemSelection;
import com.fensalix.bfolders.base.IAppStateListener;
import com.fensalix.bfolders.base.Actions;
import com.fensalix.bfolders.android.details.DetailsPresenter;
import com.fensalix.bfolders.android.details.FolderPresenter;
import com.fensalix.bfolders.android.details.ItemPresenter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.InvalidItemStateException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.ValueFormatException;

/**
 * A Fragment showing the details of the selected item.
 */
public class ItemDetailsFragment extends Fragment {

    public static final String singlePaneTag = "ItemDetailsFragmentTagSinglePane";
    public static final String multiPaneTag = "ItemDetailsFragmentTagMultiPane";

    // title of the menu item that starts the progress dialogs test
    private static final String progressDialogsTitle = "Test progress dialogs";
    private View rootView;
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    // currently displayed view
    private ViewGroup contentView;

    /**
     * Non-null only while a folder or item view is shown; showItem disposes it before building new
     * content, so each presenter is released when its view is replaced.
     */
    private DetailsPresenter detailsPresenter;
    /**
     * Listener objects are created once per fragment, so onPause removes exactly the instances
     * that onResume added.
     */
    NodeListener nodeListener = new NodeListener(this);
    IDatabaseListener databaseListener = new DatabaseListener(this);
    private IAppStateListener appStateListener = new AppStateListener(this);
    MenuHolder menuManager = new MenuHolder();

    /**
     * showItem must run first, because it rebuilds contentView and sets the toolbar visibility
     * that bindDetails may then hide again.
     */
    private void updateContent(Transaction tx, ItemSelection details) throws DataCorruptionException, InvalidItemStateException, PathNotFoundException, StorageIOException, com.fensalix.db.exceptions.UnsupportedOperationException, ValueFormatException {
        showItem(details, tx);
        bindDetails(details, tx);
    }

    /**
     * Runs three dialog tests through AppController in order; only the last is given a non-null
     * second argument.
     */
    private void showTestDialogs() {
        AppController.getInstance().runWithProgress(new ProgressDialogTest(this), null);
        AppController.getInstance().runWithProgress(new ErrorDialogTest(this), null);
        AppController.getInstance().runWithProgress(new DelayedDialogTest(this), 2000);
    }

    @Override
    public void onDestroy() {
        // The holder was filled by populateMenu when the view was created, so it is released
        // before the base teardown.
        menuManager.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(ItemDetailsLayoutRes.item_details_fragment,
                container, false);
        rootLayout = (LinearLayout) rootView.findViewById(ItemDetailsIds.rootLayout);
        toolbar = (Toolbar) rootView.findViewById(ItemDetailsIds.item_details_toolbar);
        // The menu must exist before setupMenu runs, because populateMenu fills toolbar.getMenu().
        toolbar.inflateMenu(ItemDetailsMenuRes.item_details_menu);

        setupMenu();

        return rootView;
    }

    void subscribeToEvents() {
        AppController.getInstance().run(new EventSubscriber(this));
    }

    /**
     * Shows the selected item, or a placeholder view when there is nothing to show.
     */
    public void showItem(final ItemSelection details, Transaction tx) throws DataCorruptionException, InvalidItemStateException, PathNotFoundException, StorageIOException, com.fensalix.db.exceptions.UnsupportedOperationException, ValueFormatException {

        // A fragment without an activity cannot build views, so it returns early and the old
        // content stays on screen.
        if (getActivity() == null)
            return;

        // clean current content
        if (contentView != null) {
            // Remove the previous view before adding the new one, so the layout never holds two
            // content views.
            rootLayout.removeView(contentView);
            contentView = null;
        }
        if (detailsPresenter != null) {
            detailsPresenter.dispose();
            detailsPresenter = null;
        }


        int toolbarVisibility;
        // No transaction, no selection or a null selected-items array all show the empty view and
        // hide the toolbar.
        if (tx == null || details == null || details.getSelectedItems() == null) {
            contentView = new EmptyStateView(getActivity(), MessageRes.EmptyView);
            toolbarVisibility = View.GONE;
        } else {

            // An array of length 2 or more shows a message instead of details; length 1, and also
            // length 0, falls through to getItem.
            if (details.getSelectedItems() != null && details.getSelectedItems().length > 1) {
                contentView = new EmptyStateView(getActivity(), MessageRes.multiple_items_selected);
                toolbarVisibility = View.GONE;
            } else {

                final Object node = details.getItem();

                // A node hidden by the selection's own filter is treated as nothing to display.
                if (details.getFilter().isHidden(node)) {
                    contentView = new EmptyStateView(getActivity(), MessageRes.nothing_to_display);
                    toolbarVisibility = View.GONE;
                } else {

                    toolbarVisibility = View.VISIBLE;

                    // Folders and other items get different presenters; each is given the activity
                    // and node and builds its view from the selection and transaction.
                    if (details.isFolder()) {
                        detailsPresenter = new FolderPresenter(getActivity(), node);
                    } else {
                        detailsPresenter = new ItemPresenter(getActivity(), node);
                    }
                    contentView = detailsPresenter.createView(details, tx);

                }
            }
        }

        // Every branch above assigns toolbarVisibility, so it is always set here before the new
        // content is added.
        toolbar.setVisibility(toolbarVisibility);
        rootLayout.addView(contentView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home is the toolbar up arrow: it navigates up inside the app when that action is
        // enabled, otherwise it finishes the activity. The test entry is matched by title, and
        // choosing it still returns false.
        if (item.getItemId() == android.R.id.home) {
            if (Actions.navigateUp.isEnabled()) {
                AppController.getInstance().run(Actions.navigateUp);
            } else {
                getActivity().finish();
            }
            handled = true;
        } else if (progressDialogsTitle.equals(item.getTitle())) {
            showTestDialogs();
        }
        return handled;
    }

    void bindDetails(ItemSelection details, Transaction tx) throws DataCorruptionException, InvalidItemStateException, PathNotFoundException, StorageIOException, com.fensalix.db.exceptions.UnsupportedOperationException, ValueFormatException {

        // hide menu when no node is displayed (but leave empty view in that case)
        if (details != null && (details.getFilter().isHidden(details.getItem()) || (((MainActivity) getActivity()).shouldHideDetailsMenu()))) {
            toolbar.setVisibility(View.GONE);
        } else {
            MenuPopulator.updateItemMenu(details, tx, getActivity(), rootView);
        }

    }


    /**
     * Always returns true after populating the menu.
     */
    public boolean setupMenu() {
        populateMenu();
        return true;
    }

    // populates menu
    void populateMenu() {

        // toolbar is only set once onCreateView has run, so a call made earlier does nothing.
        if (toolbar != null) {
            MenuPopulator.populate(toolbar.getMenu(), menuManager);
        }
    }

    public DetailsPresenter getDetailsPresenter() {
        return detailsPresenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume adds the three listeners and runs subscribeToEvents again; onPause removes
        // only the listeners.
        AppController.getInstance().getNodeNotifier().addListener(nodeListener);
        AppController.getDatabase().addListener(databaseListener);
        AppStateNotifier.getInstance().addListener(appStateListener);
        subscribeToEvents();

        // setup navigation (back arrow)
        if (getActivity() instanceof UpNavigationHost) {
            UpNavigationHost bea = (UpNavigationHost) getActivity();
            if (bea.showsUpNavigation()) {

                toolbar.setNavigationIcon(ToolbarIconRes.abc_ic_ab_back_mtrl_am_alpha);
                toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the same listener instances added in onResume, so notifications are not
        // delivered to a paused fragment through them.
        AppController.getInstance().getNodeNotifier().removeListener(nodeListener);
        AppController.getDatabase().removeListener(databaseListener);
        AppStateNotifier.getInstance().removeListener(appStateListener);

    }

}

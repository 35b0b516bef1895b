/*
 * Shows one navigated object: a form for the current navigation state fills the root layout, and
 * the action bar shows the object's title, icon and modification and creation times. While
 * started, the activity listens to navigation, database and settings changes, and each path opens
 * a transaction and rebuilds the content, the header or both from a navigation state inside it.
 * Menu items are bound to shared commands through a MenuBinder, and the back key and home button
 * run the cancel command whenever it is enabled. onCreate must set the layout and custom action
 * bar view before onStart's refresh, because both update methods write to the views it looks up.
 */
package com.fensalix.bfolders.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fensalix.bfolders.android.forms.FolderForm;
import com.fensalix.bfolders.android.forms.ItemEditForm;
import com.fensalix.bfolders.android.forms.ItemForm;
import com.fensalix.bfolders.app.ItemTimes;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.Commands;
import com.fensalix.bfolders.base.Database;
import com.fensalix.bfolders.base.DisplayText;
import com.fensalix.bfolders.base.Refreshable;
import com.fensalix.bfolders.base.op.TransactionOp;
import com.fensalix.bfolders.nav.NavEvent;
import com.fensalix.bfolders.nav.NavFilter;
import com.fensalix.bfolders.nav.NavListener;
import com.fensalix.bfolders.nav.NavState;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.PropertyChangedEvent;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.MenuBinder;
import com.fensalix.xwork.ProgressTask;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.Date;

public class ItemDetailsActivity extends BaseActivity
{
    /**
     * An options item is matched against this by its title text, not by id, and then starts
     * runTestProgressDialogs.
     */
    private static final String TEST_PROGRESS_TITLE = "Test progress dialogs";

    private LinearLayout rootLayout;
    /**
     * Form built for the shown object; updateContent closes and replaces it each time, and
     * onDestroy closes it.
     */
    private ItemForm itemForm;
    /**
     * View from the form or the empty placeholder, kept so the next updateContent can remove it
     * before adding a new one, leaving one content view in rootLayout.
     */
    private ViewGroup contentGroup;
    /**
     * Both text views belong to the action bar's custom view and are looked up in onCreate.
     */
    private TextView modificationText;
    private TextView creationText;

    /**
     * Both listeners are registered in onStart and removed in onStop, so changes reach this
     * activity only while it is started.
     */
    NavigationChangeListener navigationListener = new NavigationChangeListener();
    IDatabaseListener databaseListener = new DatabaseChangeListener();
    /**
     * Any settings change reruns a full refresh; for example, the display mode read in
     * updateHeader picks the icon.
     */
    private Refreshable.RefreshListener refreshListener = new Refreshable.RefreshListener()
    {
        public void onRefresh()
        {
            refresh();
        }
    };

    /**
     * Attached and filled in setupMenu, detached in onDestroy.
     */
    MenuBinder menuHelper = new MenuBinder();

    /**
     * Builds title, icon and time texts; when state, txn or the state's object is null they stay
     * empty or null, which clears the header. For a dirty, editing, existing object the title
     * becomes "* " plus edit_display_text formatted with the display text; the new-object check is
     * tested before editing, so it wins.
     */
    private void updateHeader(NavState state, Transaction txn) throws DataException
    {
        Drawable image = null;
        String title = "";
        String modificationTimeText = "";
        String creationTimeText = "";

        if (state != null && txn != null && state.getObject() != null)
        {
            Object obj = state.getObject();
            title = DisplayText.getDisplayText(obj, txn, Platform.ANDROID);

            // edit dates
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
            long modificationTime = txn.getModificationTime(obj);
            // Date and time are formatted separately from the same millisecond value and joined
            // with a space.
            modificationTimeText = dateFormat.format(new Date(modificationTime)) + " "
                + timeFormat.format(new Date(modificationTime));
            
            // Creation time comes from ItemTimes, while modification time comes from the
            // transaction.
            long creationTime = ItemTimes.getCreationTime(obj, txn);
            creationTimeText = dateFormat.format(new Date(creationTime)) + " "
                + timeFormat.format(new Date(creationTime));

            // icon
            image = ItemHelper.getIcon(obj, this, AppSettings.getInstance().getDisplayMode(), txn);

            String prefix = "";
            // Add star if modified
            if (state.isDirty()) prefix += "* ";

            // Indicate if we are creating, editing, or displaying
            if (txn.isNew(obj))
            {
                title = prefix + String.format(getString(R.string.new_display_text), title);
            }
            else if (state.isEditing())
            {
                title = prefix + String.format(getString(R.string.edit_display_text), title);
            }
            else
            {
                title = prefix + title;
            }
        }

        // Set even when empty, so texts of a previously shown object do not remain.
        modificationText.setText(modificationTimeText);
        creationText.setText(creationTimeText);

        ActionBar actionBar = getSupportActionBar();
        actionBar.A0(title);
        actionBar.o0(image);
        actionBar.b0(state != null && !state.isEditing());
    }

    /**
     * Starts two progress tasks sleeping 11 and 9 seconds, then finishes the activity after 2
     * seconds, so both dialogs are still running when it closes; the begin-task messages state
     * what should then be seen.
     */
    private void runTestProgressDialogs()
    {
        AppContext.getInstance().runWithProgress(new ProgressTask()
        {
            public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                monitor.beginTask("This dialog must be behind the other.", 0);
                Thread.sleep(11000);
            }
        }, null);

        AppContext.getInstance().runWithProgress(new ProgressTask()
        {
            public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                monitor.beginTask("Both dialogs must move to the previous activity", 2);
                Thread.sleep(9000);
            }
        }, null);

        AppContext.getInstance().postDelayed(new Runnable()
        {
            public void run()
            {
                ItemDetailsActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Each block binds one menu item to a shared command and calls updateItem so its state matches
     * the command at once; commit runs only after all bindings are made.
     */
    private void setupMenu(Menu menu)
    {
        menuHelper.attach(menu);
        {
            menuHelper.bind(menu.findItem(R.id.deleteMenuItem), Commands.deleteCommand);
            menuHelper.updateItem(menu.findItem(R.id.deleteMenuItem));
        }
        {
            menuHelper.bind(menu.findItem(R.id.editMenuItem), Commands.editCommand);
            menuHelper.updateItem(menu.findItem(R.id.editMenuItem));
        }
        {
            menuHelper.bind(menu.findItem(R.id.cancelMenuItem), Commands.cancelCommand);
            menuHelper.updateItem(menu.findItem(R.id.cancelMenuItem));
        }
        {
            menuHelper.bind(menu.findItem(R.id.saveMenuItem), Commands.saveCommand);
            // The save item gets a filter instead of updateItem, accepting only a non-null state
            // that is editing.
            menuHelper.bindWithFilter(menu.findItem(R.id.saveMenuItem), new NavFilter()
            {
                public boolean accept(NavState state)
                {
                    return state != null && state.isEditing();
                }
            });
        }
        {
            menuHelper.bind(menu.findItem(R.id.share_menu_item), Commands.shareCommand);
            menuHelper.updateItem(menu.findItem(R.id.share_menu_item));
        }
        {
            menuHelper.bind(menu.findItem(R.id.zoom_in_menu_item), Commands.zoomInCommand);
            menuHelper.updateItem(menu.findItem(R.id.zoom_in_menu_item));
        }
        {
            menuHelper.bind(menu.findItem(R.id.zoom_out_menu_item), Commands.zoomOutCommand);
            menuHelper.updateItem(menu.findItem(R.id.zoom_out_menu_item));
        }
        {
            menuHelper.bind(menu.findItem(R.id.no_zoom_menu_item), Commands.noZoomCommand);
            menuHelper.updateItem(menu.findItem(R.id.no_zoom_menu_item));
        }

        menuHelper.commit();
    }

    /**
     * Old view and form are torn down first, so the previous form is closed before a new one is
     * built. An editing state gets an ItemEditForm and any other state with an object a
     * FolderForm; without txn, state or object an EmptyView is shown.
     */
    public void updateContent(NavState state, Transaction txn) throws DataException
    {
        if (contentGroup != null)
        {
            rootLayout.removeView(contentGroup);
            contentGroup = null;
        }
        if (itemForm != null)
        {
            itemForm.close();
            itemForm = null;
        }

        if (txn != null && state != null && state.getObject() != null)
        {
            Object obj = state.getObject();

            if (state.isEditing())
            {
                itemForm = new ItemEditForm(this, obj);
            }
            else
            {
                 itemForm = new FolderForm(this, obj);
            }

            // The form creates its view from the same state and transaction, so content and form
            // read one consistent snapshot.
            contentGroup = itemForm.create(state, txn);
        }
        else
        {
            contentGroup = new EmptyView(this, R.string.EmptyView);
        }

        rootLayout.addView(contentGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ItemHelper.init(this);
        super.onCreate(savedInstanceState);

        AppContext.getInstance().onCreate(this, savedInstanceState);
        this.setContentView(R.layout.item_details_activity);

        // Setup action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.Y(true);
        // The custom view is set here, before its text views are looked up below.
        actionBar.setCustomView(R.layout.item_details_actionbar_customview);
        
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        modificationText = (TextView) actionBar.getCustomView().findViewById(R.id.modificationTextView);
        creationText = (TextView) actionBar.getCustomView().findViewById(R.id.creationTextView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.item_details_menu, menu);
        setupMenu(menu);
        return true;
    }

    /**
     * The form is closed here as well because onStop only removes listeners and leaves the form
     * open.
     */
    protected void onDestroy()
    {
        AppContext.getInstance().onDestroy(this);
        menuHelper.detach();
        if (itemForm != null)
        {
            itemForm.close();
            itemForm = null;
        }
        super.onDestroy();
    }

    /**
     * With cancel enabled, the back key runs cancel and returns false without calling
     * super.onKeyDown; otherwise the default handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && Commands.cancelCommand.isEnabled())
        {
            AppContext.getInstance().execute(Commands.cancelCommand);
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() == android.R.id.home)
        {
            // The home button cancels when cancel is enabled, such as during an edit, and finishes
            // the activity otherwise; it reports the item as handled either way.
            if (Commands.cancelCommand.isEnabled())
            {
                AppContext.getInstance().execute(Commands.cancelCommand);
            }
            else
            {
                finish();
            }
            return true;
        }
        else if (TEST_PROGRESS_TITLE.equals(item.getTitle()))
        {
            runTestProgressDialogs();
        }

        // The test item and every other item fall through to false.
        return false;
    }

    /**
     * Listeners are added before the refresh, so changes made while the activity was stopped are
     * picked up and later ones arrive through the listeners.
     */
    protected void onStart()
    {
        super.onStart();
        AppContext.getInstance().onStart(this);
        AppContext.getInstance().getNavigation().addListener(navigationListener);
        Database.getInstance().addListener(databaseListener);
        AppSettings.getInstance().addListener(refreshListener);
        refresh();
    }

    protected void onStop()
    {
        super.onStop();
        AppContext.getInstance().onStop(this);
        AppContext.getInstance().getNavigation().removeListener(navigationListener);
        Database.getInstance().removeListener(databaseListener);
        AppSettings.getInstance().removeListener(refreshListener);
    }

    /**
     * Reads the current navigation state inside the transaction and rebuilds content, then header,
     * from it.
     */
    private void refresh()
    {
        AppContext.getInstance().runInTransaction(
            new TransactionOp()
            {
                public void execute(Transaction txn) throws DataException
                {
                    NavState state = AppContext.getInstance().getNavigation().getState();
                    updateContent(state, txn);
                    updateHeader(state, txn);
                }
            });
    }

    public ItemForm getItemForm()
    {
        return this.itemForm;
    }

    // Listener classes

    class NavigationChangeListener implements NavListener
    {
        /**
         * A replaced state or an edit-mode change rebuilds header and content from the event's
         * state; a dirty change only redraws the header. If an event carries both kinds of flag,
         * the header is updated twice in two separate transactions.
         */
        public void onNavigationChanged(final NavEvent event)
        {
            if (event.isReplaced() || event.isEditChanged())
            {
                AppContext.getInstance().runInTransaction(
                    new TransactionOp()
                    {
                        public void execute(Transaction txn) throws DataException
                        {
                            updateHeader(event.getState(), txn);
                            updateContent(event.getState(), txn);
                        }
                    });
            }
            if (event.isDirtyChanged())
            {
                AppContext.getInstance().runInTransaction(
                    new TransactionOp()
                    {
                        public void execute(Transaction txn) throws DataException
                        {
                            updateHeader(event.getState(), txn);
                        }
                    });
            }
        }
    }

    class DatabaseChangeListener extends DatabaseListenerAdapter
    {
        public void propertyChanged(PropertyChangedEvent event)
        {
            String property = event.propertyName;

            // Only these two properties trigger a rebuild; the work is posted through AppContext
            // and then reads the current navigation state, not anything from the event.
            if (property == "jla:icn" || property == "jla:tmpl")
            {
                AppContext.getInstance().post(
                    new Runnable()
                    {
                        public void run()
                        {
                            AppContext.getInstance().runInTransaction(
                                new TransactionOp()
                                {
                                    public void execute(Transaction txn) throws DataException
                                    {
                                        NavState state = AppContext.getInstance().getNavigation().getState();
                                        updateContent(state, txn);
                                        updateHeader(state, txn);
                                    }
                                });
                        }
                    });
            }
        }

        @Override
        public void writeLockUnlocked()
        {
            // When the write lock is released, ItemHelper is notified for this activity through
            // postWriteUnlocked instead of directly in the callback.
            AppContext.getInstance().postWriteUnlocked(
                new Runnable()
                {
                    public void run()
                    {
                        ItemHelper.notifyUnlocked(ItemDetailsActivity.this);
                    }
                });
        }
    }
}

/*
 * Shows the items of the current navigation location in a ListView and keeps the list, its checked
 * rows and the action-bar header in step with navigation, folder, database and settings events.
 * The listeners are registered in onCreateView and removed in onDestroyView, and most of them pass
 * their work to renderOrDefer, which supplies a Transaction to reloadItems, refreshItems or
 * updateHeader. reloadItems builds a new adapter, refreshItems refills the existing one, and
 * updateSelection then copies the navigation selection onto the list's checked positions. Menus
 * are inflated and each item is bound to a command object through a MenuActionBinder, with the
 * nested filter classes deciding visibility. onCreate must run before the view and menu paths,
 * because it creates the backup callback and the handler objects they use.
 */
package com.fensalix.bfolders.android

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment

import app.backup.BackupHandler
import app.files.FileSaveListener
import storage.StorageAccessService

import com.fensalix.bfolders.android.event.OpenItemJob
import com.fensalix.bfolders.app.ItemTypeRegistry
import com.fensalix.bfolders.android.forms.FormIconResolver
import com.fensalix.bfolders.base.BaseController
import com.fensalix.bfolders.base.SyncManager
import com.fensalix.bfolders.base.Commands
import com.fensalix.bfolders.base.NavigationSource
import com.fensalix.bfolders.base.ItemFormatter
import com.fensalix.bfolders.base.SortComparator
import com.fensalix.bfolders.base.op.NavigationAwareOperation
import com.fensalix.bfolders.base.op.OperationDescriptor
import com.fensalix.bfolders.base.op.ReadOperation
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder
import com.fensalix.bfolders.data.virtualfolder.VirtualFolderListener
import com.fensalix.bfolders.dataview.DataViewRegistry
import com.fensalix.bfolders.event.SelectItemsJob
import com.fensalix.bfolders.nav.AbstractNavigationFilter
import com.fensalix.bfolders.nav.NavigationChange
import com.fensalix.bfolders.nav.NavigationListener
import com.fensalix.bfolders.nav.NavigationState

import com.fensalix.db.DatabaseListenerAdapter
import com.fensalix.db.IDatabaseListener
import com.fensalix.db.IProgressMonitor
import com.fensalix.db.PropertyChangedEvent
import com.fensalix.db.Transaction
import com.fensalix.db.TransactionEvent
import com.fensalix.db.exceptions.DataException

import com.fensalix.xwork.AbstractNotifier
import com.fensalix.xwork.Callback
import com.fensalix.xwork.ObservableItem
import com.fensalix.xwork.ItemStateSource
import com.fensalix.xwork.MenuActionBinder
import com.fensalix.xwork.SignalFlag
import com.fensalix.xwork.ValueHolder

import java.util.EventObject

/**
 * Also serves as the FileSaveListener for backups, forwarding each callback to backupCallback.
 */
class ItemListFragment : Fragment(), ActionMenuCallback, FileSaveListener {
    /**
     * Assigned in onCreate: this field holds a SortHandler and the next one a ToggleHandler;
     * onDestroyView calls refreshMenu on both.
     */
    private lateinit var testUIRecoveringHandler: ObservableItem
    private lateinit var testProgressHandler: ObservableItem
    private lateinit var backupCallback: BackupHandler
    private lateinit var itemListFragmentLayout: View

    private lateinit var itemListView: ListView
    private lateinit var emptyListTextView: TextView
    private lateinit var toggleRearrangeModeHandler: ObservableItem
    private lateinit var restoreBackupHandler: ObservableItem
    /**
     * Changed only through setRearrangeMode, which also redraws the rows and notifies the toggle
     * handler's listeners.
     */
    private var rearrangeMode : Boolean = false
    /**
     * Null until setSupportActionBar runs and again after dismissMenu; while it is null,
     * updateHeader and updateSubtitle return without doing anything.
     */
    private var actionBar : ActionBar? = null

    val isRearrangeMode: Boolean get() {
        return rearrangeMode
    }

    /**
     * Registered with the folder store, so it hears about virtual folders other than the one shown
     * as well.
     */
    private val dataChangeListener = object : VirtualFolderListener {

        override fun onContentChanged(e: EventObject) {
            val d = AppController.getInstance().navigation.currentLocation()
            // Only a content change of the folder currently shown re-renders the header; changes
            // to other folders are ignored.
            if (d != null && d.folder == e.source) {
                AppController.getInstance().renderOrDefer { tx ->
                    updateHeader(d, tx)
                }
            }
        }

        override fun onStructureChanged(e: EventObject) {
            val d = AppController.getInstance().navigation.currentLocation()
            if (d != null) {
                try {
                    // A structure change refreshes the list only when the current data view is
                    // creatable and would accept the changed source as an item; isItemAllowed can
                    // throw DataException, which goes to handleError instead of escaping the
                    // listener.
                    if (d.dataView.isCreatable && d.dataView.isItemAllowed(e.source, null))
                        AppController.getInstance().renderOrDefer { tx -> refreshItems(d, tx) }
                } catch (e: DataException) {
                    AppController.getInstance().handleError(e)
                }
            }
        }
    }

    /**
     * Database events only raise a flag here; the actual refresh waits for writeLockUnlocked, so
     * changes made while the write lock is held are rendered after it is released.
     */
    private val databaseListener: IDatabaseListener = object : DatabaseListenerAdapter() {
        private val signal = SignalFlag()
        override fun propertyChanged(event: PropertyChangedEvent) {
            signal.signal()
        }

        override fun structureChanged(event: TransactionEvent) {
            // Structure events whose item equals the PasteItemTask class do not raise the flag, so
            // they cause no refresh here.
            if ( event.item == PasteItemTask::class.java) return
            signal.signal()
        }

        override fun syncSessionStarted(wasDirty: Boolean) {
            signal.signal()
        }

        override fun writeLockUnlocked() {
            // The list and header are refreshed only when consume reports a pending signal; an
            // unlock with no change in between does nothing.
            if ( signal.consume() ) {
                AppController.getInstance().renderOrDefer { tx ->
                    val d = AppController.getInstance().navigation.currentLocation()
                    refreshItems(d, tx)
                    updateHeader(d, tx)
                }
            }
        }

        // Nothing is rendered here; a sync session only raises the flag when it starts.
        override fun syncSessionFinished() {
        }
    }

    private val navListener = FolderNavigationListener()

    private inner class FolderNavigationListener : NavigationListener {
        // A folder change rebuilds the whole list, while a change of selection alone only
        // re-applies the checked rows, posted through postDelayed and activated so the selected
        // item is scrolled into view.
        override fun onLocationChanged(change: NavigationChange) {
            val d = change.newLocation
            if (change.isFolderChanged) {
                reloadNavigation(d)
            }
            else if ( change.isSelectionChanged ) {
                AppController.getInstance().postDelayed(){ -> updateSelection(d, true)}
            }
        }

        private fun disableRearrangeMode(u0: ItemListFragment) {
            u0.setRearrangeMode(false)
        }
    }

    /**
     * Any settings state change reloads the list and header for the current location.
     */
    private val activityCallback: SyncManager.StateListener = SyncManager.StateListener { reloadNavigation(AppController.getInstance().navigation.currentLocation()) }

    /**
     * @see FileSaveListener.onDescriptorSaved
     */
    override fun onDescriptorSaved(pfd: ParcelFileDescriptor, name: String ) {
        // backupCallback is created in onCreate. Any callback arriving before that throws
        // UninitializedPropertyAccessException.
        backupCallback.onDescriptorSaved(pfd, name)
    }
    /**
     * Like onDescriptorSaved, these forward to backupCallback and need onCreate to have run first.
     */
    override fun onFinish() {
        backupCallback.onFinish()
    }

    override fun onCancel() {
        backupCallback.onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated layout is kept in a field so the list and empty-text views can be looked up
        // from it.
        itemListFragmentLayout = inflater.inflate(R.layout.v, container, false)
        itemListView = itemListFragmentLayout.findViewById(R.id.c1)
        itemListView.visibility = View.VISIBLE

        val activityNavigationController = requireActivity() as SelectionController
        // The choice mode comes from the hosting activity, which must implement
        // SelectionController or the cast throws.
        itemListView.choiceMode = UiHelper.getChoiceMode(activityNavigationController)

        emptyListTextView = itemListFragmentLayout.findViewById(R.id.x0)
        emptyListTextView.setText(R.string.E2)
        // The four listeners added here are removed in onDestroyView. Keep both lists in step so no listener
        // outlives the views it updates.
        BaseController.getDatabase().addListener(databaseListener)
        AppController.getInstance().navigation.addListener(navListener)
        AppController.getInstance().folderStore.addListener(dataChangeListener)
        AppSettings.getInstance().addListener(activityCallback)
        // The empty view shows the text set just above whenever the adapter is null or has no
        // rows.
        itemListView.emptyView = emptyListTextView
        setUpListeners()
        installMultiChoiceListener()
        // The first load runs only after the list, its listeners and the registrations above are
        // in place, because reloadItems and updateSelection use all of them.
        reloadNavigation(AppController.getInstance().navigation.currentLocation())
        return itemListFragmentLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views get a bottom margin equal to the bottom inset, so with a 48-pixel navigation
        // bar the last row and the empty text sit 48 pixels higher.
        collectWindowInsets { insets: Insets ->
            val lp = itemListView.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = insets.bottom
            itemListView.layoutParams = lp
            val lp2 = emptyListTextView.layoutParams as ViewGroup.MarginLayoutParams
            lp2.bottomMargin = insets.bottom
            emptyListTextView.layoutParams = lp2
        }
    }

    override fun onDestroyView() {
        BaseController.getDatabase().removeListener(databaseListener)
        AppController.getInstance().navigation.removeListener(navListener)
        AppController.getInstance().folderStore.removeListener(dataChangeListener)
        AppSettings.getInstance().removeListener(activityCallback)
        // Called after the listeners are removed, so the menu items bound to these handlers update
        // their state once the view is gone.
        testUIRecoveringHandler.refreshMenu()
        testProgressHandler.refreshMenu()
        toggleRearrangeModeHandler.refreshMenu()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this.requireContext()
        backupCallback = BackupHandler (activity)
        // The storage fragment is added only on a fresh start; after recreation the child fragment
        // manager has restored it, and it is looked up by the same class-name tag so no second
        // instance is added.
        val f = if (savedInstanceState == null) {
            val f = StorageAccessService()
            childFragmentManager.beginTransaction()
                    .add(f, StorageAccessService::class.java.getName())
                    .commit()
            f
        } else {
            childFragmentManager.findFragmentByTag(StorageAccessService::class.java.getName()) as StorageAccessService
        }
        // The restore handler is given the storage fragment found or added above, and
        // populateOptionsMenu later binds it to a menu item.
        restoreBackupHandler = RestoreBackupHandler (f);
        toggleRearrangeModeHandler = ToggleRearrangeHandler ()
        testUIRecoveringHandler = SortHandler ()
        testProgressHandler = ToggleHandler ()
    }

    override fun createOptionsMenu(inflater: MenuInflater, menu: Menu,
                                   menuService: MenuActionBinder) {
        // The inflated items are looked up by id and bound in populateOptionsMenu, so every id it
        // uses must exist in this menu resource.
        inflater.inflate(R.menu.c, menu)
        populateOptionsMenu(menu, menuService)
    }

    override fun prepareActionMenu(inflater: MenuInflater, mode: ActionMode, menu: Menu,
                                   menuService: MenuActionBinder) {
        // Same pattern for the action-mode menu: populateContextMenu looks up and binds each item
        // of this resource.
        inflater.inflate(R.menu.a, menu)
        populateContextMenu(inflater, mode, menu, menuService)
    }

    override fun dismissMenu() {
        // Clearing the bar stops header and subtitle updates until setSupportActionBar is called
        // again.
        actionBar = null
    }

    override fun setSupportActionBar( actionBar : ActionBar ) {
        this.actionBar = actionBar
        // The custom view must hold the title and subtitle TextViews that updateHeader and
        // updateSubtitle look up.
        actionBar.setCustomView(R.layout.z)
        var p: ViewParent? = actionBar.customView?.parent
        val toolbar = if (p is Toolbar) p else null
        if ( toolbar != null ) {
            // With the inset set to 0, the custom title starts right after the navigation icon
            // instead of at the toolbar's default inset.
            toolbar.contentInsetStartWithNavigation = 0
        }
        // The header is rendered now, because updates made while actionBar was null were skipped.
        refreshHeader()
    }

    private fun setUpListeners() {
        // Keyboard or trackball selection of a row only selects that entry; it does not open it.
        itemListView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = itemListView.adapter
                if (item != null) {
                    val entry = item.getItem(position)
                    if (entry != null) {
                        SelectItemsJob(arrayOf(entry), AppController.getInstance()).resetProgress()
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
        // A tap selects the entry and then opens it; OpenItemJob receives no entry, so the select
        // job has to be started first.
        itemListView.setOnItemClickListener { parent, view, position, id ->
            val item = itemListView.adapter
            if (item != null) {
                val entry = item.getItem(position)
                if (entry != null) {
                    SelectItemsJob(arrayOf(entry), AppController.getInstance()).resetProgress()
                    OpenItemJob(AppController.getInstance()).resetProgress();
                }
            }
        }
        itemListView.setOnItemLongClickListener { parent, child, position, id ->
            val adapter = itemListView.adapter ?: return@setOnItemLongClickListener false
            val entry = adapter.getItem(position) ?: return@setOnItemLongClickListener false
            // Switching to the multiple-modal choice mode lets the long press start the
            // multi-choice action mode.
            itemListView.setChoiceMode(UiHelper.choiceModeMultipleModal)
            val d = AppController.getInstance().navigation.currentLocation()

            // When the pressed entry is already the selected item, the checked rows are re-applied
            // directly from the navigation state.
            if (d != null && d.selectedItem == entry) {
                updateSelection(d, true)
            }

            SelectItemsJob(arrayOf(entry), AppController.getInstance()).resetProgress()
            // The press is consumed unless the list ended up with no choice mode.
            itemListView.getChoiceMode() != AbsListView.CHOICE_MODE_NONE
        }
    }

    /**
     * Installs the multi-choice mode listener reflectively; on failure the
     * list is passed to registerForContextMenu instead.
     */
    private fun installMultiChoiceListener() {
        // Any exception here falls back to registerForContextMenu. That includes a missing method or constructor and a
        // failure inside the ListActionModeCallback constructor or the invoked call.
        try {
            val setMultiChoiceModeListener = itemListView.javaClass.getMethod("setMultiChoiceModeListener", AbsListView.MultiChoiceModeListener::class.java)
            val contructor = ListActionModeCallback::class.java.getConstructor(NavigationSource::class.java, ListView::class.java)
            // The constructor is invoked with the controller as NavigationSource and the list, so
            // the callback can act on the current navigation and the list's checked rows.
            val multiCallback = contructor.newInstance(AppController.getInstance() as NavigationSource, itemListView)
            setMultiChoiceModeListener.invoke(itemListView, multiCallback)
        } catch (e: Exception) {
            registerForContextMenu(itemListView)
        }
    }

    private fun populateContextMenu(inflater: MenuInflater?, mode: ActionMode?, menu: Menu?,
                                    menuService: MenuActionBinder) {
        // The binder is attached to both the menu and the action mode, and each item is then bound
        // to a command and marked visible.
        menuService.attach(menu, mode)
        menuService.bind(menu!!.findItem(R.id.d2), Commands.navigateRecentCmd)
        menuService.markVisible(menu!!.findItem(R.id.d2))
        menuService.bind(menu!!.findItem(R.id.U2), Commands.navigateStarredCmd)
        menuService.markVisible(menu!!.findItem(R.id.U2))
        menuService.bind(menu!!.findItem(R.id.I1), Commands.navigateBackCmd)
        menuService.markVisible(menu!!.findItem(R.id.I1))
        menuService.bind(menu!!.findItem(R.id.H1), Commands.navigateForwardCmd)
        menuService.markVisible(menu!!.findItem(R.id.H1))
        menuService.bind(menu!!.findItem(R.id.v1), Commands.activeExportCmd as ObservableItem)
        menuService.markVisible(menu!!.findItem(R.id.v1))
        menuService.bind(menu!!.findItem(R.id.v0), Commands.navigateUpCmd)
        menuService.markVisible(menu!!.findItem(R.id.v0))
        menuService.bind(menu!!.findItem(R.id.f0), Commands.editFieldCmd)
        menuService.markVisible(menu!!.findItem(R.id.f0))
        menuService.bind(menu!!.findItem(R.id.V), Commands.editItemCmd)
        menuService.markVisible(menu!!.findItem(R.id.V))
        menuService.bind(menu!!.findItem(R.id.m0), Commands.navigatePrevCmd)
        menuService.markVisible(menu!!.findItem(R.id.m0))
        menuService.bind(menu!!.findItem(R.id.U), Commands.navigateSelectCmd)
        menuService.markVisible(menu!!.findItem(R.id.U))
        menuService.bind(menu!!.findItem(R.id.T), Commands.navigateNextCmd)
        menuService.markVisible(menu!!.findItem(R.id.T))
        menuService.bind(menu!!.findItem(R.id.k1), Commands.navigateLastCmd)
        menuService.markVisible(menu!!.findItem(R.id.k1))
        menuService.bind(menu!!.findItem(R.id.c2), Commands.cmdMisc)
        menuService.markVisible(menu!!.findItem(R.id.c2))
        menuService.bind(menu!!.findItem(R.id.q1), Commands.activeViewCmd)
        menuService.markVisible(menu!!.findItem(R.id.q1))
        menuService.bind(menu!!.findItem(R.id.r2), Commands.activeDbCmd)
        menuService.markVisible(menu!!.findItem(R.id.r2))
        menuService.bind(menu!!.findItem(R.id.O1), Commands.activeSyncCmd)
        menuService.markVisible(menu!!.findItem(R.id.O1))
        // Enabled and visible state is computed once, after every item has been bound.
        menuService.refreshAll()
    }

    private fun populateOptionsMenu(menu: Menu?, menuService: MenuActionBinder) {
        menuService.setMenu(menu)
        // These two items are hidden outright and are never bound to a command.
        menu!!.findItem(R.id.G2).setVisible(false)
        menu!!.findItem(R.id.F2).setVisible(false)
        var mi : MenuItem
        mi = menu!!.findItem(R.id.y0)
        menuService.bind(mi, Commands.appCmd)
        // Unlike items marked visible, this one shows only while DataViewCondition accepts the
        // current location; the other bindVisibility calls below work the same way with their own
        // filter.
        menuService.bindVisibility(mi, DataViewCondition())
        menuService.bind(menu!!.findItem(R.id.j0), Commands.navigateParentCmd)
        menuService.markVisible(menu!!.findItem(R.id.j0))
        menuService.bind(menu!!.findItem(R.id.X1), Commands.navigateChildCmd)
        menuService.markVisible(menu!!.findItem(R.id.X1))
        menuService.bind(menu!!.findItem(R.id.Z1), Commands.cmdDefault)
        menuService.markVisible(menu!!.findItem(R.id.Z1))
        mi = menu!!.findItem(R.id.t1)
        menuService.bind(mi, Commands.activeExportCmd as ObservableItem)
        menuService.bindVisibility(menu!!.findItem(R.id.t1), FolderCondition())
        menuService.bind(menu!!.findItem(R.id.W2), Commands.navigateFirstCmd)
        menuService.markVisible(menu!!.findItem(R.id.W2))
        menuService.bind(menu!!.findItem(R.id.G1), Commands.navigateBackCmd)
        menuService.markVisible(menu!!.findItem(R.id.G1))
        menuService.bind(menu!!.findItem(R.id.k0), Commands.dbOpenCmd)
        menuService.bindVisibility(menu!!.findItem(R.id.k0), LoggedOutLocalCondition())
        // This item runs the restore handler created in onCreate with the storage fragment.
        menuService.bind(menu!!.findItem(R.id.Y1), restoreBackupHandler)
        menuService.bindVisibility(menu!!.findItem(R.id.Y1), NotLoggedInCondition())
        menuService.bind(menu!!.findItem(R.id.j2), Commands.dbRestoreCmd)
        menuService.bindVisibility(menu!!.findItem(R.id.j2), HasSelectionCondition())
        mi = menu!!.findItem(R.id.v2);
        menuService.bind(mi, Commands.navigateTrashCmd)
        menuService.markVisible(mi)
        // The save and undo items are bound without markVisible or bindVisibility, so their
        // visibility is left as the menu resource sets it.
        menuService.bind(menu!!.findItem(R.id.T2), Commands.editSaveCmd)
        menuService.bind(menu!!.findItem(R.id.S1), Commands.editUndoCmd)
        mi = menu!!.findItem(R.id.r0)
        menuService.bind(mi, toggleRearrangeModeHandler)
        menuService.markVisible(menu!!.findItem(R.id.r0))
        // As in populateContextMenu, states are computed once after all bindings.
        menuService.refreshAll()
    }


    /**
     * Re-populate the contents of the item list view and update the header.
     */
    fun reloadNavigation(d: NavigationState?) {
        // Reload and header update share one transaction, so the list and the title render the
        // same state of the database.
        AppController.getInstance().renderOrDefer { tx ->
            reloadItems(d, tx)
            updateHeader(d, tx)
        }
    }

    /**
     * Re-populate the contents of the item list view.
     */
    public fun reloadItems(d: NavigationState?, tx: Transaction?) {
        val context = activity ?: return
        // With no transaction or location, the adapter is dropped and the empty text cleared, so
        // the list shows a blank area.
        if (tx == null || d == null) {
            itemListView.adapter = null
            emptyListTextView.text = ""
            return
        }
        emptyListTextView.setText(R.string.E2)
        // The items are copied into a new ArrayList so the adapter owns a mutable list that
        // refreshItems can later clear and refill.
        val items = d.getDataView().getSortedItems(d.folder, tx)
        val itemList = ArrayList<Any>(items.size)
        for (i in items) {
            itemList.add(i)
        }
        // The last argument decides whether the adapter allows new items; allowsNewItems reads the
        // sorted items a second time.
        val adapter = ItemListAdapter(AppController.getInstance(),
                context,
                R.layout.t,
                itemList,
                allowsNewItems (d, tx));
        itemListView.adapter = adapter
        // A fresh adapter has no checked rows, so the selection is re-applied and the selected
        // item scrolled into view.
        updateSelection(d, true);
    }

    /**
     * Refresh the contents of the item list view.
     */
    public fun refreshItems(d: NavigationState?, tx: Transaction?) {
        val context = activity ?: return
        // Without an ItemListAdapter there is nothing to refill, for example after reloadItems set
        // the adapter to null.
        val adapter: ItemListAdapter = itemListView.getAdapter() as? ItemListAdapter ?: return
        // Automatic notification is off so clear and addAll do not each redraw; one
        // notifyDataSetChanged follows the whole refill.
        adapter.setNotifyOnChange(false)
        if (d == null || tx == null) {
            adapter.clear()
        } else {
            val items = d.getDataView().getSortedItems(d.folder, tx)
            adapter.clear()
            adapter.addAll(items.toList())
        }
        adapter.notifyDataSetChanged()
        // The refill can move items, so the checked rows are re-applied, but without scrolling the
        // list.
        updateSelection(d, false);
    }

    fun refreshHeader() {
        AppController.getInstance().renderOrDefer { tx ->
            updateHeader(AppController.getInstance().navigation.currentLocation(), tx)
        }
    }

    fun clearChoices() {
        itemListView.clearChoices()
        itemListView.requestLayout()
    }

    /**
     * Returns false as soon as any item is an item list for this data view; otherwise the view's
     * isCreatable decides. For example, two plain items in a creatable view give true, while one
     * item list among them gives false.
     */
    private fun allowsNewItems(d: NavigationState, tx: Transaction): Boolean {
        val items = d.dataView.getSortedItems(d.folder, tx)
        for (i in items) {
            if ( d.dataView.isItemList(i)) return false
        }
        if ( d.dataView.isCreatable ) return true
        return false
    }

    private fun notifyAdapterChanged() {
        val context = activity ?: return
        // Redraws the current rows without changing their content; a null adapter is skipped.
        val adapter: ItemListAdapter? = itemListView.getAdapter() as ItemListAdapter?
        adapter?.notifyDataSetChanged()
    }

    private fun updateSelection(d: NavigationState?, activate: Boolean) {
        val context = activity ?: return
        // With no ItemListAdapter or no location, every checked row is cleared instead.
        val adapter: ItemListAdapter = itemListView.getAdapter() as? ItemListAdapter
                ?: return clearChoices()
        if (d == null) return clearChoices()
        val selection = d.selection
        val keysToDeselect = ArrayList<Int>()
        // The checked positions are sparse: only keys whose value is true count as checked.
        val checkedItems = itemListView.getCheckedItemPositions()
        val size = checkedItems.size()
        for (i in 0..size - 1) {
            if (checkedItems.valueAt(i)) {
                val key = checkedItems.keyAt(i)
                // Positions outside the adapter's range are skipped; after a refill with fewer
                // items, a stale position such as 5 in a 3-row adapter is ignored rather than
                // read.
                if (key < 0 || key >= adapter.count) continue;
                val item = adapter.getItem(key)
                // A checked row is unchecked when there is no selection or its item is not in the
                // selection. For example, rows 0 and 2 checked with the selection holding only row
                // 2's item uncheck row 0.
                if (selection == null || !ItemFormatter.contains(item, selection)) {
                    keysToDeselect.add(key)
                }
            }
        }
        // Unchecking happens after the scan, so the sparse array is not changed while it is being
        // read.
        for (key in keysToDeselect) {;
            itemListView.setItemChecked(key, false)
        }
        if (selection != null) {
            for (i in selection){
                // getPosition gives -1 for items that are not in the adapter, so selected items
                // outside the current list are left alone.
                val pos = adapter.getPosition(i);
                if ( pos > -1 ) {
                    if (!itemListView.isItemChecked(pos)) {
                        itemListView.setItemChecked(pos, true)
                    }
                }
            }
        }
        // Only when asked to activate is the list scrolled so the selected item is visible.
        if (activate) {
            if (d.selectedItem != null) {
                val selectedItemIndex = adapter.getPosition(d.selectedItem)
                UiHelper.ensureVisible(context, itemListView, selectedItemIndex)
            }
        }
    }

    private fun updateSubtitle(d: NavigationState?, tx: Transaction?) {
        val ab = actionBar ?: return
        // The subtitle lives in the action bar's custom view set in setSupportActionBar.
        val subtitleView = ab.customView.findViewById<View>(R.id.m2) as TextView
        if (tx == null || d == null) {
            subtitleView.visibility = View.GONE
            return
        }
        val sb = StringBuilder()
        // appendPath writes the folder's path into sb; a return value of 0 hides the subtitle, and
        // any other value shows the built text.
        val numExtra: Int = ItemFormatter.appendPath(d.dataView, d.folder, true, false, tx, sb)
        if (numExtra == 0) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = sb
        }
    }

    private fun updateHeader(d: NavigationState?, tx: Transaction?) {
        val context = activity ?: return
        val ab = actionBar ?: return
        val titleView = ab.customView.findViewById<View>(R.id.N1) as TextView
        var title: String
        var avatar: Drawable? = null
        // Without a transaction the title depends on the database state: existing, allowed to be
        // created, or neither, in that order of checks.
        if (tx == null) {
            if  ( BaseController.getDatabase().isExisting) {
               title = getString(R.string.u5, AppController.getInstance().getDbLocationName())
            }
            else if (AppController.getInstance().allowsNewDatabase()) {
                title = getString(R.string.i2, AppController.getInstance().getDbLocationName())
            }
            else {
                title = resources.getString(R.string.s1)
            }
        } else if (d != null) {
            val o = d.folder;
            val ctx = AppSettings.getInstance().getSession();
            // Virtual folders supply their own name and an icon for their type; other folders are
            // formatted through the item type registered for their primary type.
            if  (o is VirtualFolder) {
                title = o.getName()
                avatar = FormIconResolver.getIconDrawable(context, o.getType())
            } else {
                val primaryTypeKey = tx.getPrimaryType(o)
                val itemType = ItemTypeRegistry.getItemType(primaryTypeKey)
                title = itemType.formatTitle(tx, o, ctx)
                avatar = FormIconResolver.getIconDrawable(context,
                        itemType.getLoginAidMode(tx, o, ctx))
            }
        }
        else {
            // A transaction with no location gives an empty title and leaves avatar null, so the
            // icon below is cleared.
            title = ""
        }
        titleView.text = title
        ab.setIcon(avatar)
        // The subtitle is updated from the same location and transaction as the title.
        updateSubtitle(d, tx)
    }

    private fun setRearrangeMode(enabled: Boolean) {
        // Setting the mode it already has returns early, so no redraw or notification happens.
        if (enabled == rearrangeMode) {
            return
        }
        rearrangeMode = enabled
        // invalidateViews redraws every visible row so they reflect the new mode.
        itemListView.invalidateViews()
        // Notifies listeners of the toggle handler so the bound menu item picks up the new state.
        AppController.getInstance().onValueChanged(toggleRearrangeModeHandler, null)
    }

    /**
     * Menu command that flips rearrange mode; populateOptionsMenu binds it to an item.
     */
    inner class ToggleRearrangeHandler : NavigationAwareOperation(), ItemStateSource {

        override fun execute(event: ValueHolder) {
            setRearrangeMode(!isRearrangeMode);
        }

        override fun addStateListener(callback: Callback) {
            // A new state listener is given the current mode at once, as enabled when rearrange
            // mode is on.
            callback.setEnabled(isRearrangeMode)
        }

        override fun createFilter(): OperationDescriptor {
            // This filter accepts no navigation state, whatever the location is.
            return object : AbstractNavigationFilter() {
                override fun accepts(d: NavigationState?): Boolean {
                    return false
                }
            }
        }

    }

    /**
     * Re-sorts the current adapter with its own comparator, or shows a toast when the adapter has
     * none.
     */
    private inner class SortHandler : AbstractNotifier() {
        override fun execute(event: ValueHolder) {
            val adapter = itemListView.getAdapter() as? ItemListAdapter ?: return

            val cmp = adapter.sortComparator
            if ( cmp == null ) {
                AppController.getInstance().showToast(requireActivity().getString(R.string.o1), true);
                return
            }
            (cmp as? SortComparator)?.setDirty(false);
            adapter.sort(cmp);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Enqueues a read operation that starts an untimed task on the monitor and then sleeps for ten
     * seconds inside the read transaction.
     */
    inner class ToggleHandler : AbstractNotifier() {
        override fun execute(event: ValueHolder) {
            AppController.getInstance().enqueue(object : ReadOperation() {
                override fun doInReadTransaction(tx: Transaction, monitor: IProgressMonitor) {
                    monitor.beginTask("Try rotating the screen", 0);
                    Thread.sleep(10000);
                }
            }, null)
        }
    }

    /**
     * Accepts only a location whose data view is the registry's trash view.
     */
    class DataViewCondition : AbstractNavigationFilter() {
        override fun accepts(d: NavigationState?): Boolean {
            return (d != null) && (d.getDataView() == DataViewRegistry.TRASH_VIEW);
        }
    }

    /**
     * Accepts a location whose data view reports isTree.
     */
    class FolderCondition : AbstractNavigationFilter() {
        override fun accepts(d: NavigationState?): Boolean {
            return (d != null) && d.getDataView().isTree;
        }
    }

    /**
     * True when the database exists, is not logged in locally and a new database is allowed; the
     * location itself is not checked.
     */
    class LoggedOutLocalCondition : AbstractNavigationFilter() {
        override fun accepts(d: NavigationState?): Boolean {
            return (!BaseController.getDatabase().isLoggedInLocally )
                && BaseController.getDatabase().isExisting
                && AppController.getInstance().allowsNewDatabase();
        }
    }

    /**
     * Same as LoggedOutLocalCondition except that the database does not have to exist.
     */
    class NotLoggedInCondition : AbstractNavigationFilter() {
        override fun accepts(d: NavigationState?): Boolean {
            return (!BaseController.getDatabase().isLoggedInLocally )
                    && AppController.getInstance().allowsNewDatabase();
        }
    }

    /**
     * Accepts any non-null location.
     */
    class HasSelectionCondition : AbstractNavigationFilter() {
        override fun accepts(d: NavigationState?): Boolean {
            return (d != null);
        }
    }

    // Holder for static data
    companion object Holder {
        /**
         * TAG returns the class's fully qualified name, read once into this field.
         */
        private val className = ItemListFragment::class.java.name;
        public val TAG: String
            get() = className
    }
}

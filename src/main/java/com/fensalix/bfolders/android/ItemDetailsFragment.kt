/*
 * Shows the currently selected navigation item as an editable form, a read-only form or a centered
 * placeholder text, together with a toolbar. onStart registers navigation, database and settings
 * listeners, and onStop removes them; each listener ends in updateItem or updateToolbar, which
 * obtain a Transaction through AppController.renderOrDefer and rebuild the form panel and then the
 * toolbar. onCreateView must run first, because it sets the views, the toolbar menu and the
 * service locator that the other methods use. When the host hands over an action bar through
 * setSupportActionBar, the fragment hides its own toolbar and binds the item details into the
 * action bar's custom view until dismissMenu clears it.
 */
package com.fensalix.bfolders.android

import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.ActionBar
import androidx.core.graphics.Insets
import androidx.fragment.app.Fragment

import com.fensalix.bfolders.android.forms.AbstractFormView
import com.fensalix.bfolders.android.forms.FormFieldFactory
import com.fensalix.bfolders.android.forms.ViewFormFieldRenderer
import com.fensalix.bfolders.base.BaseController
import com.fensalix.bfolders.base.Commands
import com.fensalix.bfolders.base.ItemFormatter
import com.fensalix.bfolders.base.SyncManager
import com.fensalix.bfolders.nav.AbstractNavigationFilter
import com.fensalix.bfolders.nav.NavigationChange
import com.fensalix.bfolders.nav.NavigationListener
import com.fensalix.bfolders.nav.NavigationState
import com.fensalix.db.DatabaseListenerAdapter
import com.fensalix.db.IDatabaseListener
import com.fensalix.db.IProgressMonitor
import com.fensalix.db.PropertyChangedEvent
import com.fensalix.db.Transaction
import com.fensalix.db.exceptions.DataException
import com.fensalix.xwork.ChainedContainer
import com.fensalix.xwork.ObservableItem
import com.fensalix.xwork.Container
import com.fensalix.xwork.MenuActionBinder
import com.fensalix.xwork.PropertyListener

class ItemDetailsFragment :
        Fragment(),
        ActionMenuCallback,
        Container {

    /**
     * These lateinit views are assigned in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemDetailsFragmentView: View
    private lateinit var toolbar: Toolbar
    private lateinit var rootLayout: LinearLayout
    /**
     * The view currently added to rootLayout under the toolbar, replaced on every updateFormPanel.
     */
    private var contentView: View? = null
    /**
     * Non-null only while a single, existing, non-list item is shown, in which case this form
     * built contentView.
     */
    private var form: AbstractFormView? = null
    /**
     * Set by setSupportActionBar and cleared by dismissMenu; while it is set the fragment's own
     * toolbar stays hidden.
     */
    private var actionBar: ActionBar? = null

    private val navigationListener = NavigationListener { change -> onNavigationChanged(change) }

    private val databaseListener: IDatabaseListener =
            object : DatabaseListenerAdapter() {

                // After a write lock is released, the whole panel is rebuilt from the current
                // location, so changes made under the lock appear together.
                override fun writeLockUnlocked() {
                    val navigationState =
                            AppController.getInstance().navigation.currentLocation()

                    updateItem(navigationState)
                }

                override fun propertyChanged(event: PropertyChangedEvent) {
                    // Events arriving while isDispatchNeeded is false (off the main thread, where
                    // writeLockUnlocked follows) are ignored, and so are all other property names.
                    if (AppController.getInstance().isDispatchNeeded) {
                        if (event.propertyName == "jla:icn" ||
                                        event.propertyName == "jla:tmpl"
                        ) {
                            // Icon and template changes are applied later, in a new transaction
                            AppController.getInstance().postWithPriority({
                                AppController.getInstance().renderOrDefer { txn: Transaction? ->
                                    updateInTransaction(
                                            txn,
                                            AppController.getInstance().navigation.currentLocation()
                                    )
                                }
                            }, 0)
                        }
                    }
                }
            }

    /**
     * Any settings state change redraws the current item.
     */
    private val refreshListener = SyncManager.StateListener { refreshCurrent() }

    /**
     * Binds the toolbar menu items to commands; it is detached in onDestroy.
     */
    private val menuService = MenuActionBinder()

    // Accepts navigation states that are in edit mode.
    class FormModeCondition : AbstractNavigationFilter() {

        override fun accepts(navigationState: NavigationState?): Boolean {
            // A null state counts as not being in edit mode, so navigate_down stays hidden.
            return navigationState != null && navigationState.isEditMode
        }
    }

    private fun getFragmentView(): View {
        // Prefers the action bar's custom view so that bindNodeDetails writes into it; without an
        // action bar the fragment's own layout is used.
        val fragmentViewValue = actionBar?.customView
        return if (fragmentViewValue != null) {
            fragmentViewValue
        } else {
            itemDetailsFragmentView
        }
    }

    private fun onNavigationChanged(change: NavigationChange) {

        // Selection and edit-mode changes need a full rebuild, while a dirty change only needs the
        // toolbar; a change carrying both flags updates the toolbar twice.
        if (change.isSelectionChanged || change.isEditModeChanged) {
            updateItem(change.newLocation)
        }

        if (change.isDirtyChanged) {
            AppController.getInstance().renderOrDefer { txn: Transaction? ->
                updateToolbar(change.newLocation, txn)
            }
        }
    }

    private fun applySystemBarInsets(systemBars: Insets) {
        // Keep the content above the bottom system bar
        val lp: ViewGroup.MarginLayoutParams = rootLayout.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = systemBars.bottom
        rootLayout.layoutParams = lp
    }

    private fun refreshCurrent() {
        val state = AppController.getInstance().navigation.currentLocation()
        updateItem(state)
    }

    @Throws(DataException::class)
    private fun updateInTransaction(
            txn: Transaction?,
            newState: NavigationState?
    ) {
        // The form panel is built before the toolbar, so both see the same state and transaction.
        updateFormPanel(newState, txn)
        updateToolbar(newState, txn)
    }

    // We want to update the full UI here
    private fun updateItem(newState: NavigationState?) {
        AppController.getInstance().renderOrDefer {
            txn: Transaction? -> updateInTransaction(txn, newState)
        }
    }

    private fun setupMenu(menu: Menu, binder: MenuActionBinder) {
        // Every bound item is marked always visible except navigate_down, which follows
        // FormModeCondition, and toggle_fullscreen, which is bound only when the host is a
        // MainActivity offering a handler and is hidden otherwise.
        binder.setMenu(menu)
        binder.bind(menu.findItem(R.id.navigate_prev), Commands.navigatePrevCmd)
        binder.markVisible(menu.findItem(R.id.navigate_prev))
        binder.bind(menu.findItem(R.id.navigate_up), Commands.navigateUpCmd)
        binder.markVisible(menu.findItem(R.id.navigate_up))
        binder.bind(menu.findItem(R.id.navigate_open), Commands.navigateOpenCmd)
        binder.markVisible(menu.findItem(R.id.navigate_open))
        binder.bind(menu.findItem(R.id.navigate_down), Commands.navigateDownCmd)
        binder.bindVisibility(menu.findItem(R.id.navigate_down), FormModeCondition())
        binder.bind(menu.findItem(R.id.active_db), Commands.activeDbCmd)
        binder.markVisible(menu.findItem(R.id.active_db))
        binder.bind(menu.findItem(R.id.active_sync), Commands.activeSyncCmd)
        binder.markVisible(menu.findItem(R.id.active_sync))
        binder.bind(menu.findItem(R.id.edit_rename), Commands.editRenameCmd)
        binder.markVisible(menu.findItem(R.id.edit_rename))
        binder.bind(menu.findItem(R.id.edit_move), Commands.editMoveCmd)
        binder.markVisible(menu.findItem(R.id.edit_move))
        binder.bind(menu.findItem(R.id.edit_tag), Commands.editTagCmd)
        binder.markVisible(menu.findItem(R.id.edit_tag))

        var toggleHandler: MainActivity.ToggleItemDetailsFullscreenHandler? = null
        val hostActivity = activity
        if (hostActivity is MainActivity) {
            toggleHandler = hostActivity.toggleItemDetailsFullscreenHandler
        }
        if (toggleHandler != null) {
            binder.bind(menu.findItem(R.id.toggle_fullscreen), toggleHandler)
            binder.markVisible(menu.findItem(R.id.toggle_fullscreen))
        } else {
            val fullscreenItem: MenuItem? = menu.findItem(R.id.toggle_fullscreen)
            fullscreenItem?.setVisible(false)
        }

        // Runs once after all bindings, so enabled and visible states reflect the commands'
        // current values.
        binder.refreshAll()
    }

    @Throws(InterruptedException::class)
    private fun runBehindProgressDialog(monitor: IProgressMonitor) {
        // A task with zero units that sleeps 11 seconds on whatever thread runs the enqueued task.
        monitor.beginTask("This dialog must be behind the other.", 0)
        Thread.sleep(11000)
    }

    @Throws(InterruptedException::class)
    private fun runMovingProgressDialog(monitor: IProgressMonitor) {
        // Declares 2 units and sleeps 9 seconds; the task text states the expected behaviour of
        // both dialogs.
        monitor.beginTask(
                "Both dialogs must move to the previous activity",
                2)
        Thread.sleep(9000)
    }

    private fun showTestProgressDialogs() {
        // Reached only through a menu item titled TEST_PROGRESS_TITLE; it enqueues both sleeping
        // tasks and then posts finishActivity, so the dialogs are still running while the activity
        // closes.
        AppController.getInstance().enqueue(
                { monitor: IProgressMonitor -> runBehindProgressDialog(monitor) },
                null
        )

        AppController.getInstance().enqueue(
                { monitor: IProgressMonitor -> runMovingProgressDialog(monitor) },
                null
        )

        AppController.getInstance().postWithPriority(
                { finishActivity() },
                2000
        )
    }

    private fun finishActivity() {
        activity?.finish()
    }

    override fun <T> get2(c: Class<T>): T {
        // Delegates to serviceLocator with an unchecked cast, so it works only after onCreateView,
        // and a wrong class fails where the caller uses the result.
        return serviceLocator.get2(c) as T
    }

    override fun has(c: Class<out Any?>): Boolean {
        return serviceLocator.has(c)
    }

    /**
     * Removes exactly the three listeners that onStart adds.
     */
    override fun onStop() {
        // Pairs with onStart, so no listener calls into this fragment while it is stopped.
        super.onStop()

        AppController.getInstance().navigation.removeListener(navigationListener)
        BaseController.getDatabase().removeListener(databaseListener)
        AppSettings.getInstance().removeListener(refreshListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each reported system bar inset becomes the bottom margin of rootLayout.
        collectWindowInsets({ systemBars: Insets ->
            applySystemBarInsets(systemBars)
        })
    }

    override fun prepareActionMenu(
            inflater: MenuInflater,
            mode: ActionMode,
            menu: Menu,
            menuService: MenuActionBinder
    ) {
        // Adds nothing, so action modes get no items from this fragment.
        return
    }

    /**
     * Registered in the service locator under the PropertyListener key; each event updates the
     * checkable state of the menu item bound to the event source.
     */
    private val serviceListener =
            PropertyListener { m: ObservableItem?, o: Any? ->
                handleServiceEvent(m, o)
            }

    /**
     * Wraps the host activity's container and also holds serviceListener.
     */
    private lateinit var serviceLocator: ChainedContainer

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val hostActivity = activity
        // Throws IllegalStateException when the host activity does not implement Container.
        val serviceLocatorRef: Container? = if (hostActivity is Container) hostActivity else null
        if (serviceLocatorRef != null) {
            serviceLocator = ChainedContainer(serviceLocatorRef)
        } else {
            throw IllegalStateException("Host activity must implement Container")
        }
        // Registered before the view exists, so any lookup made while the layout inflates can
        // already find the listener.
        serviceLocator.put(PropertyListener::class.java, serviceListener)
        itemDetailsFragmentView = inflater.inflate(R.layout.item_details_fragment, container, false)

        rootLayout = itemDetailsFragmentView.findViewById(R.id.linear_layout_root)
        toolbar = itemDetailsFragmentView.findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.item_options)
        val menu = toolbar.getMenu()
        // The toolbar's menu goes through the fragment's own menuService; createOptionsMenu binds
        // a host menu through the binder it is given.
        setupMenu(menu, menuService) // we use the same menu here.

        return itemDetailsFragmentView
    }

    override fun onDestroy() {
        // The binder is detached before the fragment is torn down.
        menuService.detach()
        super.onDestroy()
    }

    fun getForm(): AbstractFormView? {
        return form
    }

    override fun dismissMenu() {
        // With actionBar null, getFragmentView falls back to the fragment's layout and
        // updateToolbar may show the own toolbar again.
        actionBar = null
        // restore standard toolbar
        refreshActionBar()
    }

    override fun createOptionsMenu(
            inflater: MenuInflater,
            menu: Menu,
            menuService: MenuActionBinder
    ) {
        inflater.inflate(R.menu.item_options, menu)
        // The same bindings as the toolbar menu, applied to the host's menu and binder.
        setupMenu(menu, menuService) // we use same menu here.
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Home opens the selection when navigateOpenCmd is enabled, and otherwise closes the
            // activity.
            android.R.id.home -> {
                val cmd: ObservableItem = Commands.navigateOpenCmd

                if (cmd.isEnabled) {
                    AppController.getInstance().executeHandler(cmd)
                } else {
                    activity?.finish()
                }
                return true
            }
            else -> {
                // The String is compared with a CharSequence title, so only a plain String title
                // with the same text matches, not a styled one.
                if ((TEST_PROGRESS_TITLE == item.title)) {
                    showTestProgressDialogs()
                    return true
                }
            }

        }

        // False lets the host or other fragments handle the item.
        return false
    }

    override fun setSupportActionBar(actionBar: ActionBar) {
        this.actionBar = actionBar

        actionBar.setIcon(null)

        // The icon is removed and the custom view inflated; a Toolbar parent gets a zero inset so
        // the view starts right after the navigation button.
        actionBar.setCustomView(R.layout.item_details_action_bar)
        val actionBarParent: ViewParent = actionBar.customView.getParent()

        if (actionBarParent is Toolbar) {
            actionBarParent.setContentInsetStartWithNavigation(0)
        }

        // Redraws the toolbar state now that an action bar is attached, which hides the fragment's
        // own toolbar.
        refreshActionBar()
    }

    @Throws(DataException::class)
    fun updateFormPanel(
            newState: NavigationState?,
            txn: Transaction?
    ) {
        // Stops work on a fragment that is detached or being removed, whose views may no longer be
        // shown.
        if (activity == null || isRemoving) {
            return
        }
        // The previous content is removed and the old form refreshed and dropped before anything
        // new is built, so only one content view is ever attached.
        if (contentView != null) {
            rootLayout.removeView(contentView)
            contentView = null
        }
        if (form != null) {
            form!!.refresh()
            form = null
        }

        val hostActivity = activity
        if (hostActivity != null) {
            // Empty state: no transaction or no state shows b_none, a null selection shows b_none,
            // and more than one item shows b_multi. An empty selection list falls into the
            // single-item branch. A missing or deleted item, or a virtual folder (an item list,
            // which has no form), shows b_unknown. Otherwise the edit mode picks which form builds
            // the view.
            contentView =
                    if (txn != null && newState != null) {
                        val selectedItems = newState.selection
                        if (selectedItems == null) {
                            // Deselected view
                            CenteredTextView(hostActivity, R.raw.b_none)
                        } else if (selectedItems.size > 1) {
                            CenteredTextView(hostActivity, R.raw.b_multi)
                        } else {
                            val selectedItem = newState.getSelectedItem()
                            if (selectedItem == null ||
                                            ItemFormatter.isDisposed(selectedItem) ||
                                            newState.getDataView().isItemList(selectedItem)
                            ) {
                                CenteredTextView(hostActivity, R.raw.b_unknown)
                            } else {
                                form =
                                        if (newState.isEditMode) {
                                            FormFieldFactory(
                                                    hostActivity,
                                                    selectedItem
                                            )
                                        } else {
                                            ViewFormFieldRenderer(hostActivity, selectedItem)
                                        }
                                // The form's createView result becomes contentView.
                                form!!.createView(newState, txn)
                            }
                        }
                    } else {
                        // Deselected view
                        CenteredTextView(hostActivity, R.raw.b_none)
                    }

            if (contentView != null) {
                rootLayout.addView(contentView)
            }
        }
    }

    @Throws(DataException::class)
    fun updateToolbar(
            newState: NavigationState?,
            txn: Transaction?
    ) {
        if (activity == null || isRemoving) {
            return
        }
        // The fragment's own toolbar is shown only while no action bar is attached
        val hasActionBar = actionBar != null
        // True only without an action bar and with a transaction, a state and a selected item that
        // is not disposed; for example, once an action bar is attached the toolbar is GONE
        // whatever is selected.
        val editMode =
                !hasActionBar &&
                        txn != null &&
                        newState != null &&
                        newState.selectedItem != null &&
                        !ItemFormatter.isDisposed(
                                newState.selectedItem!!
                        )

        toolbar.visibility =
            if (editMode) View.VISIBLE else View.GONE

        // The activity was checked non-null above, so requireActivity returns it; the details are
        // bound even when the toolbar is hidden.
        UiHelper.bindNodeDetails(newState, txn, requireActivity(), getFragmentView())
    }

    override fun onStart() {
        super.onStart()

        // Removed again in onStop; the immediate updateItem catches up with any change missed
        // while stopped.
        AppController.getInstance().navigation.addListener(navigationListener)
        BaseController.getDatabase().addListener(databaseListener)
        AppSettings.getInstance().addListener(refreshListener)
        updateItem(AppController.getInstance().navigation.currentLocation())
    }

    fun refreshActionBar() {
        // Called from setSupportActionBar and dismissMenu; it redraws the toolbar for the current
        // location inside a transaction.
        AppController.getInstance().renderOrDefer { txn: Transaction? ->
            updateToolbarInTransaction(txn)
        }
    }

    private fun updateToolbarInTransaction(txn: Transaction?) {
        val navigationState = AppController.getInstance().navigation.currentLocation()
        updateToolbar(navigationState, txn)
    }

    private fun handleServiceEvent(
            eventSource: ObservableItem?,
            value: Any?
    ) {
        // The value is not used; only the source decides which menu item is refreshed.
        menuService.updateCheckable(eventSource)
    }

    companion object {
        /**
         * The fully qualified class name; getTag returns the same value.
         */
        val TAG: String = ItemDetailsFragment::class.java.name

        fun getTag(): String {
            return TAG
        }

        private const val TEST_PROGRESS_TITLE = "Test progress dialogs"
    }
}

/*
 * Hosts the item list and item details fragments, in one pane or two depending on the dualpane
 * boolean resource that isSelected() reads, and switches between a normal mode and a
 * details-fullscreen mode. showItemDetails and closeItemDetails change the panes and the
 * itemDetailsFullscreen flag, then call refreshPanels. refreshPanels rebuilds the options menu
 * from the now-active fragment, locks or unlocks the drawer, moves the action bar to that fragment
 * and notifies handlerListener. The back callback works through a fixed chain of exits, from
 * closing the drawer to finishing the activities. A database listener starts the drawer demo and
 * the promo check on login, and applied window insets are published through windowInsetsFlow.
 */
package com.fensalix.bfolders.android

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.ContextMenu
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.graphics.Insets
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.fensalix.bfolders.base.BaseController
import com.fensalix.bfolders.base.Commands
import com.fensalix.bfolders.base.op.NavigationAwareOperation
import com.fensalix.bfolders.base.op.OperationDescriptor
import com.fensalix.bfolders.cmd.nav.NavQueryOperation
import com.fensalix.bfolders.nav.AbstractNavigationFilter
import com.fensalix.bfolders.nav.NavigationState
import com.fensalix.bfolders.android.dialogs.ActionDialog
import com.fensalix.bfolders.android.dialogs.DialogListener
import com.fensalix.db.DatabaseListenerAdapter
import com.fensalix.db.IDatabaseListener
import com.fensalix.db.Transaction
import com.fensalix.xwork.Callback
import com.fensalix.xwork.Container
import com.fensalix.xwork.ItemStateSource
import com.fensalix.xwork.MenuActionBinder
import com.fensalix.xwork.ObservableItem
import com.fensalix.xwork.PropertyListener
import com.fensalix.xwork.ValueHolder

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Main activity:
 *
 * Handles:
 * - ActionBar management
 * - Panel layout complexities
 * - Panel construction
 * - Menu management
 * - Dialog creation
 */
class MainActivity : BaseActivity(), SelectionController {
    /**
     * Binds menu items to handlers; populateMenu detaches it before each rebuild, handlerListener
     * refreshes checkable state through it and onDestroy calls refreshMenu on it.
     */
    private val menuService =
        MenuActionBinder()

    /**
     * Listens for handler changes and forwards them to the listeners
     * registered by the fragments.
     */
    private val handlerListener: PropertyListener =
        object : PropertyListener {
            // Updates the item's checkable state in the menu first, then forwards the change to
            // every attached fragment that is a Container holding a PropertyListener component;
            // other fragments are not told.
            override fun onValueChanged(
                handler: ObservableItem,
                o: Any?,
            ) {
                menuService.updateCheckable(handler)

                for (f in supportFragmentManager.fragments) {
                    if (f is Container) {
                        if (f.has(PropertyListener::class.java)) {
                            val j = f.get2(PropertyListener::class.java)
                            j?.onValueChanged(handler, o)
                        }
                    }
                }
            }
        }

    private val databaseListener: IDatabaseListener =
        object : DatabaseListenerAdapter() {
            // Runs the drawer demo and the promo check only for an existing database, never for
            // one created by this login.
            override fun loggedIn(newlyCreated: Boolean) {
                if (!newlyCreated) {
                    showDrawerDemo()
                    maybeShowPromo()
                }
            }

            override fun loggedOut(flag: Boolean) {
            }

            override fun writeLockUnlocked() {
                // The resort of all adapters is posted through AppController instead of running
                // inside the unlock callback.
                AppController.getInstance2().postDelayed { UiHelper.resortAllAdapters(this@MainActivity) }
            }
        }

    /**
     * Holds WindowInsetsCompat.CONSUMED until applyWindowInsets stores the first real insets
     * dispatched to the content root.
     */
    private val windowInsetsState = MutableStateFlow(WindowInsetsCompat.CONSUMED)

    val windowInsetsFlow: StateFlow<WindowInsetsCompat> = windowInsetsState.asStateFlow()

    /**
     * Assigned in setupDrawer; stays null when the layout has no drawer_layout view, and every
     * drawer helper then does nothing.
     */
    var drawerLayout: DrawerLayout? = null
        private set

    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * True while details take over: in dual pane the details fragment exists only in this mode, in
     * single pane the left pane is hidden. It is saved in onSaveInstanceState and read back in
     * onCreate before setupFragments uses it.
     */
    private var itemDetailsFullscreen = false
    /**
     * Makes the action bar hand-off and drawer lock in onStart run once per instance; later mode
     * changes go through refreshPanels.
     */
    private var startHandled = false
    /**
     * The last menu passed to onCreateOptionsMenu, kept even when that call hid it, so
     * refreshPanels can refill it directly.
     */
    private var optionsMenu: Menu? = null
    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Handler for toggle the details view between fullscreen and on-demand
     */
    lateinit var toggleItemDetailsFullscreenHandler: ToggleItemDetailsFullscreenHandler
        /**
         * Assigned at the end of onCreate and disposed in onDestroy; refreshPanels reads it, so a
         * mode change before onCreate finishes would throw UninitializedPropertyAccessException.
         */
        private set

    /**
     * Handler for toggle the details view between fullscreen and on-demand
     */
    inner class ToggleItemDetailsFullscreenHandler : NavigationAwareOperation(), ItemStateSource {
        /**
         * Accepts only in single pane (isSelected() false) with a non-null navigation state that
         * is not in edit mode, so in dual pane this toggle is never accepted.
         */
        override fun createFilter(): OperationDescriptor =
            object : AbstractNavigationFilter() {
                override fun accepts(d: NavigationState?): Boolean = (!this@MainActivity.isSelected() && d != null && !d.isEditMode())
            }

        /**
         * Flips the mode; both branches end in refreshPanels, which reports the change back
         * through handlerListener.
         */
        override fun execute(event: ValueHolder) {
            if (isFullscreenMode()) {
                closeItemDetails()
            } else {
                showItemDetails()
            }
        }

        /**
         * The label names the mode the toggle leads to from the current one: the menu-mode label
         * while fullscreen, the details-mode label otherwise.
         */
        override fun addStateListener(element: Callback) {
            if (isFullscreenMode()) {
                element.setLabel(
                    AndroidApp.instance.getString(
                        R.string.menu_mode_item_label,
                    ),
                )
            } else {
                element.setLabel(
                    AndroidApp.instance.getString(
                        R.string.details_mode_item_label,
                    ),
                )
            }
        }
    }

    /**
     * Runs during construction, before onCreate, so the listener is registered as this activity's
     * PropertyListener component from the start.
     */
    init {
        registerComponent(PropertyListener::class.java, handlerListener)
    }

    /**
     * The stored counter only ever changes in onDialogDismissed, which writes PROMO_MAX_COUNT, so
     * once the dialog has been dismissed this returns here on every later login.
     */
    private fun maybeShowPromo() {
        val settings = AppSettings.getInstance()
        val pref = settings.getPreferences()
        val promoId = pref.getInt(PROMO_ID_KEY, 0)
        if (promoId >= PROMO_MAX_COUNT) {
            return
        }
        // The transaction passed to the callback may be null; checkPromoTransaction drops that
        // case.
        AppController.getInstance2().renderOrDefer { transaction ->
            checkPromoTransaction(this@MainActivity, transaction)
        }
    }

    /**
     * Shows the promo dialog for single-replica databases created before the
     * promo start, while the current date lies within the promo period.
     */
    private fun showPromoIfEligible(transaction: Transaction) {
        // Only databases with at most one known replica qualify.
        if (transaction.getKnownReplicaCount() > 1) {
            return
        }
        val dbTime = transaction.getDatabaseCreationTime()
        val dbCreated = Calendar.getInstance()
        dbCreated.setTimeInMillis(dbTime)
        val startPromo = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        startPromo.set(2015, 1, 22, 23, 59)
        // Calendar.after compares instants, so the creation time in the default zone and the UTC
        // bound compare correctly; a database created after the bound is skipped.
        if (dbCreated.after(startPromo)) {
            return
        }
        val endPromo =
            Calendar.getInstance(
                TimeZone.getTimeZone("UTC"),
            )
        endPromo.set(2015, 4, 31, 23, 59)
        val startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        startDate.set(2015, 3, 22, 0, 0)
        val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Both window bounds are inclusive: a current time equal to startDate or endPromo still
        // shows the dialog.
        if (!currentDate.before(startDate) && !currentDate.after(endPromo)) {
            showDialog(DIALOG_PROMO_ID)
        }
    }

    /**
     * Refreshes the menu, the drawer lock and the action bar owner after a mode change
     */
    private fun refreshPanels() {
        // Runs the add or remove just committed by showItemDetails or closeItemDetails, so the tag
        // lookups below and in activeFragment see the new set of fragments.
        supportFragmentManager.executePendingTransactions()
        updateDrawerLock()
        if (optionsMenu != null) {
            populateMenu(optionsMenu as Menu)
        }
        // Any open action mode is ended on a mode change; finishActionMode does not clear the
        // stored mode itself.
        if (actionMode != null) {
            finishActionMode()
        }
        val detailsFragment: ItemDetailsFragment? = itemDetailsFragment
        val listFragment = itemListFragment
        // The list fragment must exist in both modes; without it this throws
        // IllegalArgumentException.
        if (listFragment == null) {
            throw IllegalArgumentException("ItemListFragment not present")
        } else if (itemDetailsFullscreen) {
            listFragment.dismissMenu()
            if (detailsFragment != null) {
                val actionBar: ActionBar? = supportActionBar
                if (actionBar != null) {
                    detailsFragment.setSupportActionBar(actionBar)
                }
            }
        } else {
            detailsFragment?.dismissMenu()

            val actionBar: ActionBar? = supportActionBar
            if (actionBar != null) {
                listFragment.setSupportActionBar(actionBar)
            }
        }
        // Sends the toggle handler with this activity as the value, so its menu state and every
        // fragment listener update after the switch.
        handlerListener.onValueChanged(toggleItemDetailsFullscreenHandler, this)
    }

    private fun showDrawerDemo() {
        val settings = AppSettings.getInstance()
        val pref = settings.getPreferences()
        // Each login of an existing database uses one run: a count of 0 becomes 1, and so on up to
        // 3, after which the demo never runs again. The counter is written even when there is no
        // drawer.
        val count = pref.getInt(DRAWER_DEMO_COUNT_KEY, 0)
        if (count < DRAWER_DEMO_MAX_COUNT) {
            val newCount = count + 1
            val edit = pref.edit()
            edit.putInt(DRAWER_DEMO_COUNT_KEY, newCount)
            edit.commit()
            val drawer = drawerLayout
            if (drawer != null) {
                AppController.getInstance2().postWithPriority(
                    { openDrawerDemo(drawer) },
                    2000,
                )
            }
        }
    }

    private fun setupActionBar() {
        val bar: ActionBar? = supportActionBar
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true)
            bar.setElevation(0.0f)
            // Home and custom views are shown, with home as up enabled, so the drawer toggle and
            // onOptionsItemSelected receive android.R.id.home.
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_CUSTOM)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setHomeButtonEnabled(true)
        }
    }

    /**
     * Method to load nav bar configured with drawer if appropriate
     */
    private fun setupDrawer() {
        // A layout without drawer_layout leaves both drawerLayout and drawerToggle null.
        val drawer: DrawerLayout? = findViewById(R.id.drawer_layout)
        drawerLayout = drawer

        if (drawer != null) {
            val toggle: ActionBarDrawerToggle =
                object : ActionBarDrawerToggle(
                    this,
                    drawer,
                    R.string.drawer_open,
                    R.string.drawer_close,
                ) {
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again; it returns false
                    // while the drawer is open, which hides the menu, and rebuilds it once the
                    // drawer closes.
                    override fun onDrawerClosed(drawerView: View) {
                        super.onDrawerClosed(drawerView)
                        this@MainActivity.invalidateOptionsMenu()
                    }

                    override fun onDrawerOpened(drawerView: View) {
                        super.onDrawerOpened(drawerView)
                        this@MainActivity.invalidateOptionsMenu()
                    }
                }
            drawerToggle = toggle
            drawer.addDrawerListener(toggle)
        }
    }

    /**
     * Helper method to create and populate content rows and fragments
     */
    private fun setupFragments(savedInstanceState: Bundle?) {
        // Fragments restored by the FragmentManager after recreation are found by tag, so the null
        // checks keep duplicates from being added.
        if (isSelected()) {
            if (itemListFragment == null) {
                val f: ItemListFragment = ItemListFragment()
                replaceFragment(R.id.left_details, f, ItemListFragment.TAG, false)
            }
            val detailsFragment: ItemDetailsFragment? = itemDetailsFragment
            // In dual pane the details fragment is added only in fullscreen mode; otherwise a
            // restored one is removed.
            if (itemDetailsFullscreen) {
                if (detailsFragment == null) {
                    replaceFragment(
                        R.id.right_details,
                        ItemDetailsFragment(),
                        ItemDetailsFragment.TAG,
                        false,
                    )
                }
            } else {
                if (detailsFragment != null) {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(detailsFragment)
                        .commit()
                }
            }
        } else {
            if (itemListFragment == null) {
                val f: ItemListFragment = ItemListFragment()
                replaceFragment(R.id.left_details, f, ItemListFragment.TAG, false)
            }
            if (itemDetailsFragment == null) {
                val f: ItemDetailsFragment = ItemDetailsFragment()
                replaceFragment(R.id.right_details, f, ItemDetailsFragment.TAG, false)
            }
            if (itemDetailsFullscreen) {
                // Runs the queued adds immediately before the left pane is hidden for single-pane
                // fullscreen.
                supportFragmentManager.executePendingTransactions()
                findViewById<View>(R.id.left_details).visibility = View.GONE
            }
        }
    }

    private fun isFullscreenMode(): Boolean = itemDetailsFullscreen

    private fun populateMenu(menu: Menu) {
        // The menu is cleared and old bindings detached before the active fragment inflates its
        // items, so no stale entry stays bound; activeFragment throws if that fragment is missing.
        menu.clear()
        menuService.detach()
        activeFragment().createOptionsMenu(getMenuInflater(), menu, menuService)
    }

    /**
     * Locks the drawer in fullscreen mode and unlocks it otherwise
     */
    private fun updateDrawerLock() {
        if (isFullscreenMode()) {
            lockDrawer()
        } else {
            unlockDrawer()
        }
    }

    /**
     * The mode lives in the companion object, so it is shared by every MainActivity instance and
     * survives recreation.
     */
    override fun getActionMode(): ActionMode? = MainActivity.actionMode

    /**
     * Reads the dualpane resource for the current configuration, so the answer can change after a
     * configuration change.
     */
    override fun isSelected(): Boolean = getResources().getBoolean(R.bool.dualpane)

    /**
     * In dual pane this always opens details; in single pane only when the current location is in
     * edit mode. showItemDetails returns early when details are already fullscreen.
     */
    fun navigateUp() {
        if (isSelected()) {
            showItemDetails()
        } else {
            val nav = AppController.getInstance2().getNavigation().currentLocation()
            if (nav != null && nav.isEditMode()) {
                showItemDetails()
            }
        }
    }

    override fun setActionMode(actionMode: ActionMode?) {
        MainActivity.actionMode = actionMode
    }

    /**
     * Clears the list's checked rows once the action mode has ended; ListActionModeCallback then
     * checks the row of the item that stays selected.
     */
    override fun dismissSelection() {
        itemListFragment?.clearChoices()
    }

    override fun prepareActionMenu(
        inflater: MenuInflater,
        mode: ActionMode,
        menu: Menu,
        menuService: MenuActionBinder,
    ) {
        activeFragment().prepareActionMenu(inflater, mode, menu, menuService)
    }

    /**
     * Uses add, not replace. The animate flag only decides whether the transaction goes on the
     * back stack; no animation is set, and every call here passes false.
     */
    fun replaceFragment(
        id: Int,
        f: Fragment,
        tag: String,
        animate: Boolean,
    ) {
        val tx = supportFragmentManager.beginTransaction()
        tx.add(id, f, tag)
        if (animate) {
            tx.addToBackStack(null)
        }
        tx.commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Pass any configuration change to the drawer toggle
        val toggle = drawerToggle
        toggle?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.getInstance2().onActivityCreated(this, savedInstanceState)

        setContentView(R.layout.main_activity)
        val contentRoot = findViewById<View>(R.id.main_activity_layout)
        // applyWindowInsets sets the root's margins and publishes the insets to windowInsetsFlow.
        ViewCompat.setOnApplyWindowInsetsListener(contentRoot) { v, insets ->
            applyWindowInsets(this, v, insets)
        }
        // Asks for an inset pass so the listener runs for the first layout.
        ViewCompat.requestApplyInsets(contentRoot)
        if (savedInstanceState != null) {
            // Restored before setupFragments, which lays out the panes from this flag.
            itemDetailsFullscreen = savedInstanceState.getBoolean(ITEM_DETAILS_FULLSCREEN_KEY)
        }

        // Back works in priority order: close an open drawer, end an action mode, leave edit mode,
        // leave fullscreen details, run a navigation query when logged in locally, else finish all
        // activities and fall back to default back.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val drawer = drawerLayout
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout?.closeDrawers()
                    return
                }
                if (getActionMode() != null) {
                    finishActionMode()
                    return
                }
                val activeNav = AppController.getInstance2().getNavigation().currentLocation()
                // If we're in edit mode we need to navigate to read-mode
                if (activeNav != null && activeNav.isEditMode()) {
                    val navCmd: ObservableItem = Commands.navigateOpenCmd
                    // When navigateOpenCmd is disabled, edit mode is left through the default back
                    // handling instead.
                    if (navCmd.isEnabled()) {
                        AppController.getInstance2().executeHandler(navCmd)
                    } else {
                        performBackPressed()
                    }
                    return
                }
                if (isFullscreenMode()) {
                    closeItemDetails()
                } else if (BaseController.getDatabase().isLoggedInLocally()) {
                    AppController.getInstance2().enqueue(
                        NavQueryOperation(AppController.getInstance2()),
                        null,
                    )
                } else {
                    AppController.getInstance2().finishAllActivities()
                    performBackPressed()
                }
            }
        }
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        setupActionBar()
        setupDrawer()
        setupFragments(savedInstanceState)
        // Added here and removed first thing in onDestroy.
        BaseController.getDatabase().addListener(databaseListener)

        toggleItemDetailsFullscreenHandler = ToggleItemDetailsFullscreenHandler()
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?,
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * The handler for dialog creation in the base view
     */
    override fun onCreateDialog(id: Int): Dialog? {
        // Only DIALOG_PROMO_ID builds a dialog; any other id returns null.
        if (id == DIALOG_PROMO_ID) {
            val l: DialogListener =
                object : DialogListener {
                    // Opens the promotion page with an ACTION_VIEW intent when ActionDialog calls
                    // onDialogShown.
                    override fun onDialogShown(src: Dialog) {
                        val i =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "http://www.vendor.example/promo/andr15sp/",
                                ),
                            )
                        startActivity(i)
                    }

                    override fun onDialogDismissed(src: Dialog) {
                        val settings = AppSettings.getInstance()
                        val pref = settings.getPreferences()
                        val edit = pref.edit()
                        // Writing PROMO_MAX_COUNT closes the gate in maybeShowPromo, so the promo
                        // is not offered again after a dismissal.
                        edit.putInt(PROMO_ID_KEY, PROMO_MAX_COUNT)
                        edit.commit()
                    }
                }
            return ActionDialog(
                this,
                getString(R.string.promo_dialog_title),
                getString(
                    R.string.promo_dialog_text2,
                ),
                l,
            )
        } else {
            return null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Stored before the drawer check so a hidden menu can still be refilled later.
        optionsMenu = menu
        val drawer = drawerLayout

        /* If the nav drawer is open, hide detail view popupmenus */
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            return false
        }

        populateMenu(menu)

        return true
    }

    @SuppressLint("NewApi")
    override fun onDestroy() {
        // The database listener is removed first so no login or unlock callback reaches the
        // activity during teardown.
        BaseController.getDatabase().removeListener(databaseListener)

        toggleItemDetailsFullscreenHandler.dispose()

        menuService.refreshMenu()

        AppController.getInstance2().onActivityDestroyed(this)

        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent,
    ): Boolean =
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key runs the search command (dbRestoreCmd holds SelectedItemHandler, whose
            // controller.onResume() shows the search dialog) and reports the key as not handled.
            AppController.getInstance2().executeHandler(Commands.dbRestoreCmd)
            false
        } else {
            super.onKeyDown(keyCode, event)
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val toggle = drawerToggle

        // The toggle consumes home only while its drawer indicator is enabled; while lockDrawer
        // has disabled it, home falls through to the back dispatcher.
        if (toggle != null && toggle.onOptionsItemSelected(item)) {
            return true
        }

        if (item.getItemId() == android.R.id.home) {
            // Home runs the same back chain as the back key, which in fullscreen mode closes the
            // details.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the synchronization of the toggle state
        val toggle = drawerToggle
        // Syncs the indicator with the drawer state restored after onCreate.
        toggle?.syncState()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save current mode
        outState.putBoolean(ITEM_DETAILS_FULLSCREEN_KEY, itemDetailsFullscreen)
    }

    override fun onStart() {
        super.onStart()
        // checkNewDatabase below runs on every start, while the block between runs only on the
        // first.
        AppController.getInstance2().onActivityStarted(this)

        if (!startHandled) {
            val primaryFragment: ActionBar? = supportActionBar
            if (primaryFragment != null) {
                // Hands the action bar to the list or details fragment, depending on the restored
                // mode.
                activeFragment().setSupportActionBar(primaryFragment)
            }
            updateDrawerLock()
            startHandled = true
        }

        AppController.getInstance2().checkNewDatabase()
    }

    override fun onStop() {
        super.onStop()

        AppController.getInstance2().onActivityStopped(this)
    }

    val itemDetailsFragment: ItemDetailsFragment?
        get() {
            // Null when no fragment has the tag or the fragment found is of another type; the list
            // getter below works the same way.
            val f: Fragment? = supportFragmentManager.findFragmentByTag(ItemDetailsFragment.TAG)
            if (f is ItemDetailsFragment) {
                return f
            }
            return null
        }

    val itemListFragment: ItemListFragment?
        get() {
            val f: Fragment? = supportFragmentManager.findFragmentByTag(ItemListFragment.TAG)
            if (f is ItemListFragment) {
                return f
            }
            return null
        }

    /**
     * Public entry to closeItemDetails; like it, does nothing when details are not fullscreen.
     */
    fun closeItemDetailsExternal() {
        closeItemDetails()
    }

    /**
     * The details fragment in fullscreen mode, otherwise the list fragment; throws
     * IllegalArgumentException if the chosen one is missing.
     */
    private fun activeFragment(): ActionMenuCallback {
        if (isFullscreenMode()) {
            val f = itemDetailsFragment
            if (f == null) {
                throw IllegalArgumentException("ItemDetailsFragment not present")
            } else {
                return f
            }
        } else {
            val f = itemListFragment
            if (f == null) {
                throw IllegalArgumentException("ItemListFragment not present")
            } else {
                return f
            }
        }
    }

    /**
     * Helper to lock the navdrawer
     */
    private fun lockDrawer() {
        val drawer = drawerLayout
        // Keeps the drawer closed and hides the drawer indicator, so home acts as up and goes to
        // back handling.
        drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val toggle = drawerToggle
        if (toggle != null) {
            toggle.isDrawerIndicatorEnabled = false
        }
    }

    /**
     * Helper to unlock the navdrawer
     */
    private fun unlockDrawer() {
        val drawer = drawerLayout
        drawer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        val toggle = drawerToggle
        if (toggle != null) {
            toggle.isDrawerIndicatorEnabled = true

            // Redraws the indicator to match the drawer's current open or closed state.
            toggle.syncState()
        }
    }

    private fun performBackPressed() {
        // Disabling the callback makes the dispatcher pass the event to the next handler or the
        // default action; finally re-enables it even when that call throws.
        backPressedCallback.isEnabled = false
        try {
            onBackPressedDispatcher.onBackPressed()
        } finally {
            backPressedCallback.isEnabled = true
        }
    }

    private fun showItemDetails() {
        // Returns early when already fullscreen, so repeated calls add no second fragment.
        if (itemDetailsFullscreen) {
            return
        }
        // Dual pane adds the details fragment to the right pane; single pane hides the left pane.
        // The flag is set before refreshPanels, which reads it.
        if (isSelected()) {
            if (itemDetailsFragment == null) {
                replaceFragment(
                    R.id.right_details,
                    ItemDetailsFragment(),
                    ItemDetailsFragment.TAG,
                    false,
                )
            }
        } else {
            findViewById<View>(R.id.left_details).visibility = View.GONE
        }

        itemDetailsFullscreen = true

        refreshPanels()
    }

    private fun closeItemDetails() {
        // Returns early when not fullscreen; otherwise undoes showItemDetails: dual pane removes
        // the details fragment, single pane shows the left pane again.
        if (!itemDetailsFullscreen) {
            return
        }
        if (isSelected()) {
            val f: ItemDetailsFragment? = itemDetailsFragment
            if (f != null) {
                supportFragmentManager
                    .beginTransaction()
                    .remove(f)
                    .commit()
            }
        } else {
            findViewById<View>(R.id.left_details).visibility = View.VISIBLE
        }
        itemDetailsFullscreen = false
        refreshPanels()
    }

    private fun finishActionMode() {
        try {
            // finish is invoked reflectively. Any failure, including a null actionMode, goes to
            // handleError rather than being thrown, and actionMode is not cleared here.
            val mode = Class.forName("android.view.ActionMode")
            val m = mode.getMethod("finish")
            m.invoke(MainActivity.actionMode)
        } catch (e: Exception) {
            // Failures go to AppController instead of being thrown to the caller.
            AppController.getInstance2().handleError(e)
        }
    }

    companion object {
        private const val ITEM_DETAILS_FULLSCREEN_KEY = "itemDetailsFullscreenKey"

        /**
         * Serves both as the gate in maybeShowPromo and as the value written on dismissal, which
         * works as a done marker.
         */
        const val PROMO_MAX_COUNT: Int = 5

        const val PROMO_ID_KEY: String = "PromoID"
        const val DIALOG_PROMO_ID: Int = 2

        const val DRAWER_DEMO_COUNT_KEY: String = "DrawerDemoCountID"
        private const val DRAWER_DEMO_MAX_COUNT = 3
        /**
         * Static, so an action mode set by one instance is the one any other instance reads and
         * finishes.
         */
        private var actionMode: ActionMode? = null

        private fun checkPromoTransaction(
            activity: MainActivity,
            transaction: Transaction?,
        ) {
            // A null transaction is ignored and no promo check runs.
            if (transaction != null) {
                activity.showPromoIfEligible(transaction)
            }
        }

        /**
         * Opens the drawer for the demo and schedules closing it again
         */
        private fun openDrawerDemo(drawerLayout: DrawerLayout) {
            drawerLayout.openDrawer(Gravity.LEFT)
            // Closing is queued through the same postWithPriority call that opened the drawer.
            AppController.getInstance2().postWithPriority({ closeDrawerDemo(drawerLayout) }, 3000)
        }

        /**
         * Closes the drawer at the end of the demo
         */
        private fun closeDrawerDemo(drawerLayout: DrawerLayout) {
            drawerLayout.closeDrawers()
        }

        private fun applyWindowInsets(
            activity: MainActivity,
            v: View,
            insets: WindowInsetsCompat,
        ): WindowInsetsCompat {
            // Sets top, left and right margins to the system bar insets, leaving the bottom margin
            // as it was. For example, bars of top 63, left 0 and right 0 give margins 63, 0 and 0.
            val bars: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The root's parent must supply MarginLayoutParams; any other type makes this cast
            // throw ClassCastException.
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.topMargin = bars.top
            mlp.leftMargin = bars.left
            mlp.rightMargin = bars.right
            v.layoutParams = mlp
            activity.windowInsetsState.value = insets
            // The insets are returned as received, so child views still get them.
            return insets
        }
    }
}

/*
 * Checks resources in two stages, all through one context themed with StyleIds.themeDefault.
 * First, reflection walks the nested classes of ResourceIds, drops the names LETTERED matches,
 * compares each id's type name with typeOf, and loads the value in load. Second, the LAYOUTS,
 * MENUS and PREFERENCES tables are inflated row by row, and each id or key listed after the file
 * must be found in the result. A layout or style id whose value is a res/ file is left to the
 * tables, and isFile decides which ids those are. FragmentContainerView tags are inflated as plain
 * frames by the inflater helper.
 */
package com.fensalix.bfolders.android;

import static com.fensalix.bfolders.android.ResourceIds.IdIds.*;
import static com.fensalix.bfolders.android.ResourceIds.RawIds.*;
import static com.fensalix.bfolders.android.ResourceIds.idIds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.fensalix.bfolders.android.ResourceIds.AttrIds;
import com.fensalix.bfolders.android.ResourceIds.LayoutIds;
import com.fensalix.bfolders.android.ResourceIds.MenuIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;
import com.fensalix.bfolders.android.ResourceIds.menuIds;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every resource that code reads through ResourceIds or R loads as its user loads it: each named
 * ResourceIds field is of the type its class stands for, and each layout, menu and preference file
 * holds the views, items and keys that code looks up in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /** The lettered placeholder fields of ResourceIds (array_a, id_A2 ...) name no resource. */
    private static final Pattern LETTERED = Pattern.compile(
            "(array|attr|bool|color|dimen|drawable|id|menu|mipmap|raw|string|style)_[A-Za-z][0-9]?");

    /** Each row: a layout, then the views code looks up in it. */
    private static final int[][] LAYOUTS = {
        {MenuIds.navSeparator}, {MenuIds.NAV_ITEM, android.R.id.text1, rowIcon},
        {MenuIds.DRAWER, NAV_SPINNER, NAV_LIST},
        {MenuIds.HELP, HELP_ROOT, STORE_BUTTON, VERSION_TEXT, EULA_LINK, THIRD_PARTY_LINK, PRIVACY_LINK, SUPPORT_LINK},
        {MenuIds.IMPORT, IMPORT_ROOT},
        {MenuIds.PEER_DETAILS, PEER_DETAILS_ROOT, SAVE_BUTTON, CANCEL_BUTTON, NAME_FIELD, HOST_FIELD, PORT_FIELD},
        {MenuIds.web_browser, web_browser_root, web_view}, {MenuIds.billing_dialog, description, message},
        {MenuIds.actionDialog, copyButton, launchButton, cancelButton, messageText},
        {MenuIds.newDatabaseDialog, passwordField, confirmField, passwordNumpadButton, confirmNumpadButton,
            okButton, spinner, spinnerPanel, container},
        {MenuIds.openUrlDialog, urlField},
        {MenuIds.passwordGeneratorDialog, lengthBar, lengthLabel, passwordPreview, digitsCheck, upperCheck,
            lowerCheck, symbolsCheck, regenerateButton},
        {MenuIds.spinnerItem, row_layout, icon, android.R.id.text1},
        {MenuIds.searchDialog, container, categorySpinner, searchButton, queryField},
        {MenuIds.unlock_numpad, password, numpad_container, keyboard_mode_button, numpad, password_visibility,
            fingerprint_icon},
        {MenuIds.unlock_keyboard, password, unlock_button, numpad_mode_button, password_visibility,
            fingerprint_icon},
        {MenuIds.unlock_dialog}, {MenuIds.icon_picker, icon_grid, default_icon},
        {MenuIds.propertyDialog, typeContainer, typeSpinner, normalRadio, emphasizedRadio, strongRadio, emphasisGroup},
        {MenuIds.dialog_choice_list, choice_list}, {MenuIds.dialog_fingerprint, status_text, enable_switch, fingerprint_icon},
        {MenuIds.activity_settings, settings_container}, {menuIds.centered_text, text},
        {LayoutIds.date_time_picker, date_button, time_button},
        {LayoutIds.item_row, android.R.id.text1, android.R.id.text2, item_icon},
        {LayoutIds.peer_info_row, peer_name, peer_details, peer_status, peer_progress, peer_icon, peer_status_icon},
        {LayoutIds.choice_list_dialog, choice_list},
        {R.layout.v, R.id.c1, R.id.x0}, {R.layout.z, R.id.m2, R.id.N1}, {R.layout.t}, {R.layout.peer_list_item},
        {R.layout.main_activity, R.id.drawer_layout, R.id.main_activity_layout, R.id.left_details, R.id.right_details,
            R.id.dialog_container},
        {R.layout.item_details_fragment, R.id.linear_layout_root, R.id.toolbar, modificationDate, creationDate,
            itemTitle, itemIcon},
        {R.layout.item_details_action_bar, modificationDate, creationDate, itemTitle, itemIcon},
        {R.layout.sync_activity, R.id.s_title, R.id.lv_entries, R.id.empty, R.id.bu_open, R.id.bu_help,
            R.id.bu_settings, R.id.statusText, R.id.networkIcon, R.id.linearLayout1},
        {R.layout.item_row, android.R.id.text1, android.R.id.text2, item_icon},
        {R.layout.dialog_browse, R.id.browseList, R.id.browseStatus, R.id.browseTitle, R.id.browseItemIcon,
            R.id.browseRefreshAction, R.id.browseEmptyMessage},
        {R.layout.item_type_row, row_layout, icon, android.R.id.text1},
        {R.layout.dialog_autofill_mode, R.id.autofillSubmitButton, R.id.autofillButton, R.id.openWithoutAutofill,
            R.id.rememberChoice},
        {R.layout.dialog_modal_progress, R.id.progressBar, R.id.progressMessage},
    };

    /** Each row: a menu, then the items code finds in it. */
    private static final int[][] MENUS = {
        {R.menu.c, R.id.G2, R.id.F2, R.id.y0, R.id.j0, R.id.X1, R.id.Z1, R.id.t1, R.id.W2, R.id.G1, R.id.k0, R.id.Y1,
            R.id.j2, R.id.v2, R.id.T2, R.id.S1, R.id.r0},
        {R.menu.a, R.id.d2, R.id.U2, R.id.I1, R.id.H1, R.id.v1, R.id.v0, R.id.f0, R.id.V, R.id.m0, R.id.U, R.id.T,
            R.id.k1, R.id.c2, R.id.q1, R.id.r2, R.id.O1, select_all},
        {R.menu.item_options, R.id.navigate_prev, R.id.navigate_up, R.id.navigate_open, R.id.navigate_down,
            R.id.active_db, R.id.active_sync, R.id.edit_rename, R.id.edit_move, R.id.edit_tag, R.id.toggle_fullscreen},
    };

    /** Each row: a preference file, then the string resources holding the keys code finds in it. */
    private static final int[][] PREFERENCES = {
        {StyleIds.security_preferences, settings_list_screen_key, navigation_screen_key,
            settings_preferences_screen_key, length_preferences_screen_key, security_screen_key,
            maintenance_screen_key, user_prefs_screen_key, purchase_screen_key},
        {StyleIds.settings_list_prefs, fingerprint_unlock_key, font_scale_key, length_percent_key, contact_format_key},
        {StyleIds.navigation_prefs, task_contexts_key, card_templates_key},
        {StyleIds.settings_preferences, pref_fingerprint_key, pref_change_password_key, pref_self_destruct_key},
        {StyleIds.length_preferences, pref_port_key}, {StyleIds.security_prefs, export_backup_key, restore_backup_key},
        {StyleIds.user_prefs, db_location_key}, {StyleIds.purchase_prefs, utility_pack_key, fingerprint_purchase_key},
        {R.xml.maintenance_preferences, R.string.pref_db_open, R.string.pref_db_verify, R.string.pref_db_import,
            R.string.pref_export_data},
    };

    /**
     * Layouts and menus inflated here resolve theme attributes through StyleIds.themeDefault;
     * without a theme such lookups can fail during inflation.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleIds.themeDefault);
    /**
     * Resources of the themed context, used both for loading and for the resource names in failure
     * messages.
     */
    private final Resources res = context.getResources();

    /**
     * One test covers all passes, so the first failing resource stops the later ones from being
     * checked.
     */
    @Test
    public void resourcesLoadThroughTheIdsCodeUses() throws Exception {
        // getDeclaredClasses gives every nested class, such as IdIds and RawIds; each one must be
        // known to typeOf, or the test ends with an AssertionError that names the class.
        for (Class<?> kind : ResourceIds.class.getDeclaredClasses()) {
            for (Field field : kind.getDeclaredFields()) {
                // getInt(null) below reads only static int fields, so every field that is not
                // skipped here must be one.
                if (!LETTERED.matcher(field.getName()).matches()) {
                    // The label joins class and field, for example "RawIds.purchase_screen_key",
                    // and load puts it into each failure message.
                    load(kind.getSimpleName() + "." + field.getName(), typeOf(kind.getSimpleName()), field.getInt(null));
                }
            }
        }
        for (int[] row : LAYOUTS) {
            // Inflating against a FrameLayout parent without attaching gives the root its layout
            // parameters from that parent and still returns the layout's own root, which
            // findViewById then searches along with its children.
            View view = inflater().inflate(row[0], new FrameLayout(context), false);
            for (int i = 1; i < row.length; i++) {
                // The message names both the layout and the missing view id, so a failure shows
                // which pair broke.
                assertNotNull(res.getResourceName(row[0]) + " lacks " + res.getResourceName(row[i]),
                        view.findViewById(row[i]));
            }
        }
        for (int[] row : MENUS) {
            // A PopupMenu supplies a ready Menu instance to inflate into; its anchor view is never
            // shown.
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            new MenuInflater(context).inflate(row[0], menu);
            for (int i = 1; i < row.length; i++) {
                // findItem also searches submenus, so an item nested in a submenu still counts as
                // present.
                assertNotNull(res.getResourceName(row[i]), menu.findItem(row[i]));
            }
        }
        for (int[] row : PREFERENCES) {
            // inflateFromResource with a null root builds a new PreferenceScreen from the XML
            // without attaching it to any fragment.
            PreferenceScreen screen = new PreferenceManager(context).inflateFromResource(context, row[0], null);
            for (int i = 1; i < row.length; i++) {
                // Each listed id is a string resource that holds a key; findPreference matches the
                // key text, not the resource id.
                assertNotNull(res.getString(row[i]), screen.findPreference(res.getString(row[i])));
            }
        }
    }

    /** The resource type that aapt gives each class's band (see res/values/public.xml). */
    private static String typeOf(String kind) {
        // Maps a nested class name to the type name getResourceTypeName must report for its ids.
        // DrawableIds and drawable share a type, as do IdIds and idIds, and RawIds and rawIds.
        // MenuIds, menuIds and LayoutIds all map to layout.
        switch (kind) {
            case "ArrayIds": return "array";
            case "AttrIds": return "themeattr";
            case "ColorIds": return "color";
            case "DimenIds": return "dimen";
            case "DrawableIds": case "drawable": return "drawable";
            case "IdIds": case "idIds": return "id";
            case "MenuIds": case "menuIds": case "LayoutIds": return "layout";
            case "RawIds": case "rawIds": return "string";
            case "StringIds": return "raw";
            case "StyleIds": return "style";
            // Any other class name throws, so a new nested class in ResourceIds must get a case
            // here.
            default: throw new AssertionError(kind);
        }
    }

    /** Loads the resource as its callers do; a file-valued layout or style is covered by the tables. */
    private void load(String name, String type, int id) {
        // The id's type name must match its class first; for example, an id in IdIds must report
        // "id".
        assertEquals(name, type, res.getResourceTypeName(id));
        switch (type) {
            // Arrays are read as typed arrays, and their first entry must not be null.
            case "array": assertNotNull(name, res.obtainTypedArray(id).getText(0)); break;
            // Colors and dimensions only have to load; a missing id makes these calls throw
            // Resources.NotFoundException.
            case "color": res.getColor(id, null); break;
            case "dimen": res.getDimension(id); break;
            case "string": case "raw": assertNotNull(name, res.getText(id)); break;
            case "drawable": assertNotNull(name, context.getDrawable(id)); break;
            // A layout-typed id whose value is a res/ file is covered by LAYOUTS; any other
            // layout-typed id must load as a drawable.
            case "layout": if (!isFile(id)) assertNotNull(name, context.getDrawable(id)); break;
            case "style":
                // A non-file style is applied with force to a fresh theme from res, and both
                // password icon attributes must then resolve to drawables that load. getResourceId
                // returns the default 0 when the style leaves an attribute unset, and no drawable
                // loads for id 0.
                if (!isFile(id)) {
                    Resources.Theme theme = res.newTheme();
                    theme.applyStyle(id, true);
                    TypedArray icons = theme.obtainStyledAttributes(
                            new int[] {AttrIds.password_visible_icon, AttrIds.password_hidden_icon});
                    assertNotNull(name, context.getDrawable(icons.getResourceId(0, 0)));
                    assertNotNull(name, context.getDrawable(icons.getResourceId(1, 0)));
                }
                break;
            default: break;
        }
    }

    /**
     * getValue with resolveRefs true follows references to the final value. A file-backed
     * resource, such as a layout XML, then carries its path in value.string, and the res/ prefix
     * test detects that path.
     */
    private boolean isFile(int id) {
        TypedValue value = new TypedValue();
        try {
            res.getValue(id, value, true);
        } catch (Resources.NotFoundException bag) {
            return false; // a theme has no single value
        }
        return value.string != null && value.string.toString().startsWith("res/");
    }

    /** DrawerFragment is not started here: main_activity's fragment container inflates as a frame. */
    private LayoutInflater inflater() {
        // cloneInContext gives this method an inflater of its own. setFactory2 refuses a second
        // factory on one inflater, so the factory set here cannot collide with one already set on
        // the context's inflater.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                // The four-argument form ignores the parent and defers to the three-argument form.
                return onCreateView(name, c, attrs);
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                // Any tag ending in FragmentContainerView becomes a FrameLayout with the same
                // attributes, so its id still resolves; returning null for every other tag lets
                // the inflater build the view as usual.
                return name.endsWith("FragmentContainerView") ? new FrameLayout(c, attrs) : null;
            }
        });
        return inflater;
    }
}

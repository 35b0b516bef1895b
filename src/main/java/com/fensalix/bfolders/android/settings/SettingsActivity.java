/*
 * Hosts the settings fragments in settings_container and routes between them: nested preference
 * screens open through onPreferenceStartScreen, which picks a fragment by the screen's key,
 * replaces the container and pushes a back-stack entry named by that key. The Up and back paths
 * both reload AppSettings and reset the title before the previous screen returns. When a dialog
 * reports dismissal, every attached fragment implementing Refreshable is refreshed. Creation,
 * start, stop and destruction are reported to AppController.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.BaseActivity;
import com.fensalix.bfolders.android.ResourceIds.IdIds;
import com.fensalix.bfolders.android.ResourceIds.MenuIds;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.comps.FingerprintDialogListener;

public class SettingsActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, FingerprintDialogListener {

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        Fragment newFrag;

        // Each screen key maps to one fragment class; the keys in the preference XML must equal
        // these string resources, or the final branch is reached.
        if (getString(RawIds.settings_list_screen_key).equals(pref.getKey())) {
            newFrag = new SettingsListFragment();
        } else if (getString(RawIds.navigation_screen_key).equals(pref.getKey())) {
            newFrag = new NavigationPrefsFragment();
        } else if (getString(RawIds.settings_preferences_screen_key).equals(pref.getKey())) {
            newFrag = new SettingsPreferencesFragment();
        } else if (getString(RawIds.length_preferences_screen_key).equals(pref.getKey())) {
            newFrag = new LengthPreferencesFragment();
        } else if (getString(RawIds.security_screen_key).equals(pref.getKey())) {
            newFrag = new SecurityPrefsFragment();
        } else if (getString(RawIds.maintenance_screen_key).equals(pref.getKey())) {
            newFrag = new MaintenancePreferenceFragment();
        } else if (getString(RawIds.user_prefs_screen_key).equals(pref.getKey())) {
            newFrag = new UserPrefsFragment();
        } else if (getString(RawIds.purchase_screen_key).equals(pref.getKey())) {
            newFrag = new PurchasePrefsFragment();
        } else {
            // programming error
            throw new AssertionError();
        }

        Bundle args = new Bundle();
        // The screen's key goes in as the root-key argument, which PreferenceFragmentCompat passes
        // to onCreatePreferences as rootKey.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        newFrag.setArguments(args);

        txn.setPrimaryNavigationFragment(caller);
        txn.replace(IdIds.settings_container, newFrag, pref.getKey());
        // Each screen is its own back-stack entry, so Up or Back returns to the screen that opened
        // it.
        txn.addToBackStack(pref.getKey());
        txn.commit();

        setTitle(pref.getTitle());

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // AppSettings is reloaded before every pop, as on the back-button path in onCreate.
            AppSettings.getInstance().reload();
            getSupportFragmentManager().popBackStack();
            setTitle(RawIds.settings_title);
            return true;
        } else {
            // With an empty back stack the default Up handling applies.
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment df) {
    }

    @Override
    public void onDialogDismissed(DialogFragment df) {
        // Skipped while the activity is finishing; otherwise each fragment in the support fragment
        // manager that implements Refreshable rebuilds its summaries.
        if (!isFinishing()) {
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof Refreshable) {
                    ((Refreshable) frag).refresh();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MenuIds.activity_settings);
        UiHelper.applyWindowInsets(findViewById(IdIds.settings_container));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppSettings.getInstance().reload();
                setTitle(RawIds.settings_title);
                // Disable this callback so the dispatcher falls back to the default back handling
                setEnabled(false);
                try {
                    getOnBackPressedDispatcher().onBackPressed();
                } finally {
                    // Re-enabled in finally so the next back press reaches this callback again,
                    // even if the default handling throws.
                    setEnabled(true);
                }
            }
        });

        // Only on first creation; after recreation the fragment manager restores the fragment
        // already in the container, so adding one here would duplicate it.
        if (savedInstanceState == null) {
            SecurityPreferencesFragment fragment = new SecurityPreferencesFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(IdIds.settings_container, fragment)
                    .commit();
        }

        // AppController hears of creation after setup, of start after super.onStart, and of stop
        // and destruction before the superclass calls.
        AppController.getInstance2().onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance2().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.getInstance2().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        AppController.getInstance2().onActivityStopped(this);
        super.onStop();
    }
}

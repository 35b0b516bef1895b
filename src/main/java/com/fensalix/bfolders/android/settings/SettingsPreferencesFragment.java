/*
 * Binds three preference rows and keeps the fingerprint row current. A fingerprint click goes
 * through purchaseFingerprintUnlock and opens FingerprintDialogFragment only from its callback. A
 * change-password click starts ChangePasswordActivity. A self-destruct change shows a warning when
 * the old limit was Integer.MAX_VALUE and the new one is not. onResume calls refresh, so the
 * fingerprint row's enabled state and summary follow FingerprintHelper each time the screen
 * returns.
 */
package com.fensalix.bfolders.android.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ChangePasswordActivity;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.android.comps.FingerprintHelper;
import com.fensalix.bfolders.messages.CMsg;

/**
 * Settings fragment for fingerprint unlock, password change and the self-destruct setting
 */

public class SettingsPreferencesFragment extends PreferenceFragmentCompat
        implements Refreshable {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        getPreferenceManager().setSharedPreferencesName("userprefs");

        addPreferencesFromResource(ResourceIds.StyleIds.settings_preferences);

        {
            Preference fp = findPreference(getResources().getString(ResourceIds.RawIds.pref_fingerprint_key));
            fp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    IapActions iapActions = AppController.getInstance2().get2(IapActions.class);
                    // The dialog is created only inside the callback, so it appears only if
                    // purchaseFingerprintUnlock runs the runnable.
                    iapActions.purchaseFingerprintUnlock(new Runnable() {
                        @Override
                        public void run() {
                            FingerprintDialogFragment fragment = new FingerprintDialogFragment();
                            fragment.show(SettingsPreferencesFragment.this.getParentFragmentManager(), null);
                        }
                    }, getActivity());
                    // True marks the click as handled whatever the purchase step later does.
                    return true;
                }
            });
        }
        {
            Preference p = findPreference(getResources().getString(ResourceIds.RawIds.pref_change_password_key));
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The password change runs in its own activity; this fragment keeps no state
                    // about it.
                    startActivity(new Intent().setClass(getActivity(), ChangePasswordActivity.class));
                    return true;
                }
            });
        }
        {
            Preference fp = findPreference(getResources().getString(ResourceIds.RawIds.pref_self_destruct_key));
            fp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object object) {
                    // Nothing catches a parse failure here, so the entry value must be numeric
                    // text.
                    int newValue = Integer.valueOf((String) object).intValue();
                    int oldValue = AppSettings.getInstance().getLimit();

                    // The warning fires only on a move away from Integer.MAX_VALUE: old MAX_VALUE
                    // and new 10 shows it, while old 10 and new 5, or any move to MAX_VALUE, does
                    // not.
                    if (newValue != Integer.MAX_VALUE && oldValue == Integer.MAX_VALUE) {
                        AppController.getInstance2().showMessage(CMsg.lookup("baseController.selfDestrcutWarning"));
                    }
                    // Always accepts, so the warning never blocks the new value from being saved.
                    return true;
                }
            });
        }
    }

    /**
     * Sets the fingerprint entry's summary from whether fingerprints are available and whether a
     * key is stored. It runs on every onResume, so changes made elsewhere show up.
     */
    @Override
    public void refresh() {
        Preference forgetFprints = findPreference(getResources().getString(ResourceIds.RawIds.pref_fingerprint_key));

        FingerprintHelper fprintHelper = AppController.getInstance2().get2(FingerprintHelper.class);

        // With no fingerprint support the row is disabled, so its click handler cannot start the
        // purchase flow.
        forgetFprints.setEnabled(fprintHelper.isAvailable());

        if (fprintHelper.isAvailable()) {
            if (fprintHelper.hasStoredKey()) {
                forgetFprints.setSummary("Enabled");
            } else {
                forgetFprints.setSummary(getResources().getString(ResourceIds.RawIds.fingerprint_not_enabled));
            }
        } else {
            forgetFprints.setSummary(getString(ResourceIds.RawIds.fingerprint_not_available));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume so the summary reflects changes made while the screen was
        // hidden.
        refresh();
    }

}

/*
 * Top-level settings list whose four entries (fingerprint unlock, font scale, length percent and
 * contact format) each open a dialog, but only inside the Runnable passed to
 * IapActions.restoreUtilityPack. refresh writes the current font scale, length percent and
 * fingerprint state into the entry summaries; it runs on each resume and again when
 * SettingsActivity passes on a dialog dismissal through Refreshable.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.iap.IapActions;

public class SettingsListFragment extends PreferenceFragmentCompat
implements Refreshable{

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager man = getPreferenceManager();
        man.setSharedPreferencesName("userprefs");
        addPreferencesFromResource(StyleIds.settings_list_prefs);

        Preference fingerPref = findPreference(getResources().getString(RawIds.fingerprint_unlock_key));
        fingerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is shown only if restoreUtilityPack runs this Runnable; the same gate
                // wraps every entry below.
                AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        new ToggleChoiceDialogFragment().show(getParentFragmentManager(), null);
                    }
                }, SettingsListFragment.this.requireActivity());
                return true;
            }
        });

        Preference fontPref = findPreference(getResources().getString(RawIds.font_scale_key));
        fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        new ItemChoiceDialog().show(getParentFragmentManager(), null);
                    }
                }, SettingsListFragment.this.requireActivity());
                return true;
            }
        });

        Preference lengthPref = findPreference(getResources().getString(RawIds.length_percent_key));
        lengthPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        new IntChoiceDialog().show(getParentFragmentManager(), null);
                    }
                }, SettingsListFragment.this.requireActivity());
                return true;
            }
        });

        Preference contactFormatPref = findPreference(getResources().getString(RawIds.contact_format_key));
        contactFormatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        new ChoiceDialogFragment().show(getParentFragmentManager(), null);
                    }
                }, SettingsListFragment.this.requireActivity());
                return true;
            }
        });
    }

    @Override
    public void refresh() {
        // getFontScale returns a factor, shown as a whole percent: 1.15 times 100 formats as
        // "115%".
        String fontDisplay = String.format("%.0f%%", UiHelper.getFontScale()*100f);
        Preference fontPref = findPreference(getResources().getString(RawIds.font_scale_key));
        fontPref.setSummary(fontDisplay);

        // getProgress is shown as-is with a percent sign. For example, 80 becomes "80%".
        String percent = String.format("%d%%", AppSettings.getInstance().getProgress());
        Preference lengthPref = findPreference(getResources().getString(RawIds.length_percent_key));
        lengthPref.setSummary(percent);

        // Shows the stored fingerprint-unlock flag as On or Off on the fingerprint entry.
        String fpPref = String.format("%s",
                AppSettings.getInstance().isFingerprintUnlockEnabled() ? "On" : "Off");
        Preference contactPref = findPreference(getResources().getString(RawIds.fingerprint_unlock_key));
        contactPref.setSummary(fpPref);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt on every resume, so values changed in the dialogs show when the
        // list returns.
        refresh();
    }
}

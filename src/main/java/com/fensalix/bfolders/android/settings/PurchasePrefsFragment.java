/*
 * Preference screen for in-app purchases: one entry starts the utility-pack purchase and another
 * shows the fingerprint purchase prompt, both through the IapActions taken from AppController.
 * refresh enables the fingerprint entry only when FingerprintHelper reports it available. It runs
 * on every resume and, through Refreshable, when SettingsActivity handles a dismissed dialog.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;
import com.fensalix.bfolders.android.comps.FingerprintHelper;
import com.fensalix.bfolders.android.iap.IapActions;

public class PurchasePrefsFragment extends PreferenceFragmentCompat
implements Refreshable{

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager man = getPreferenceManager();
        man.setSharedPreferencesName("userprefs");
        addPreferencesFromResource(StyleIds.purchase_prefs);

        // Fetched once here and captured by both click listeners.
        final IapActions iap = AppController.getInstance2().get2(IapActions.class);

        Preference utilpack = findPreference(getResources().getString(RawIds.utility_pack_key));
        utilpack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                iap.purchaseUtilityPack( requireActivity());
                return true;
            }
        });

        Preference buyFinger = findPreference(getResources().getString(RawIds.fingerprint_purchase_key));
        buyFinger.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                iap.showFingerprintPrompt(requireActivity());
                return true;
            }
        });

    }

    @Override
    public void refresh() {

        Preference fingerprintPurchase = findPreference(getResources().getString(RawIds.fingerprint_purchase_key));
        FingerprintHelper fingerprintHelper = AppController.getInstance2().get2(FingerprintHelper.class);
        fingerprintPurchase.setEnabled(fingerprintHelper.isAvailable());
        // When fingerprint is available the summary is cleared to an empty string; otherwise the
        // fingerprint_unavailable text explains why the entry is disabled.
        fingerprintPurchase.setSummary(fingerprintHelper.isAvailable()?"":getString(RawIds.fingerprint_unavailable));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up availability changes made while this screen was hidden.
        refresh();
    }
}

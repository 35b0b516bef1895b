/*
 * Shows the security preferences screen from its XML resource, stored in the shared "userprefs"
 * file.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.fensalix.bfolders.android.ResourceIds;

/**
 * Simple fragment used to display basic settings
 */

public class SecurityPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before addPreferencesFromResource so the loaded preferences bind to
        // "userprefs" rather than the default file.
        getPreferenceManager().setSharedPreferencesName("userprefs");
        addPreferencesFromResource(ResourceIds.StyleIds.security_preferences);

    }
}

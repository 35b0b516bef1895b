/*
 * Preference screen for user options. A change to the database location entry passes the new value
 * to AppController.changeDbLocation and reports any IOException through handleError.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;

import java.io.IOException;

public class UserPrefsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager man = getPreferenceManager();
        man.setSharedPreferencesName("userprefs");
        addPreferencesFromResource(StyleIds.user_prefs);

        Preference dbLoc = findPreference(getResources().getString(RawIds.db_location_key));
        dbLoc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    String location = (String) newValue;
                    AppController.getInstance2().changeDbLocation(location);
                } catch (IOException e) {
                    AppController.getInstance2().handleError(e);
                }
                // Returning false tells the preference framework not to store the new value, on
                // both the success and the error path, so the entry keeps its previous value.
                return false;
            }
        });

    }
}

/*
 * Loads the length preferences screen into the "userprefs" file and checks the port entry before
 * it is saved. The change listener returns true to accept a new value. It returns false, after
 * showing a message, when the text is not a number or when BaseSyncController.isValidPort rejects
 * it. A false return makes the preference framework keep the old value.
 */
package com.fensalix.bfolders.android.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.base.BaseSyncController;

/**
 * Simple fragment used to display basic settings
 */

public class LengthPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before the resource is loaded so that these preferences read and write the shared
        // "userprefs" file.
        getPreferenceManager().setSharedPreferencesName("userprefs");
        addPreferencesFromResource(ResourceIds.StyleIds.length_preferences);

        final Preference preference = findPreference(getResources().getString(ResourceIds.RawIds.pref_port_key));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                try {

                    // The new value is cast to String, so this preference must deliver text; for
                    // example "8080" is parsed and checked, while "80a" throws and falls to the
                    // catch.
                    if (BaseSyncController.isValidPort(Integer.parseInt((String) o))) {
                        return true;
                    } else {
                        // The host activity is cast to SettingsActivity, so this fragment only
                        // works inside that activity.
                        UiHelper.showInfo((SettingsActivity)getActivity(), getActivity().getString(ResourceIds.RawIds.invalid_port));
                        return false;
                    }
                } catch (NumberFormatException e) {
                    UiHelper.showInfo((SettingsActivity)getActivity(), getActivity().getString(ResourceIds.RawIds.port_not_a_number));
                    return false;
                }
            }
        });

    }
}

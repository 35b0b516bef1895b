/*
 * Preference screen whose two entries each jump to a data view on the main screen: a click brings
 * MainActivity forward and then queues a NavTraverseOperation on the AppController, for either the
 * task-contexts view or the card-templates view. The entries are read from the "userprefs" shared
 * preferences file.
 */
package com.fensalix.bfolders.android.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.ResourceIds.StyleIds;
import com.fensalix.bfolders.cmd.nav.NavTraverseOperation;
import com.fensalix.bfolders.dataview.DataViewRegistry;

public class NavigationPrefsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager man = getPreferenceManager();
        // Setting the file name before addPreferencesFromResource makes the inflated preferences
        // read and write "userprefs" instead of the default file.
        man.setSharedPreferencesName("userprefs");
        addPreferencesFromResource(StyleIds.navigation_prefs);

        Preference tasks = findPreference(getResources().getString(RawIds.task_contexts_key));
        tasks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(requireActivity(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are finished and it is brought forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                NavTraverseOperation nav = new NavTraverseOperation(DataViewRegistry.TASK_CONTEXTS_VIEW, AppController.getInstance2());
                AppController.getInstance2().enqueue(nav, null);
                // Returning true tells the preference framework the click is handled.
                return true;
            }
        });

        Preference templates = findPreference(getResources().getString(RawIds.card_templates_key));
        templates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(requireActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Same flow as the task-contexts entry; only the target view differs.
                NavTraverseOperation nav = new NavTraverseOperation(DataViewRegistry.CARD_TEMPLATES_VIEW, AppController.getInstance2());
                AppController.getInstance2().enqueue(nav, null);
                return true;
            }
        });

    }
}

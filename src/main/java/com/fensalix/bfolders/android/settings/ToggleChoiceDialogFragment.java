/*
 * Dialog that offers the toggle_choices strings as a single-choice list for fingerprint unlock,
 * checking row 0 at start when AppSettings reports it enabled and row 1 otherwise. A tap goes
 * through IapActions.restoreUtilityPack, whose Runnable calls applyChoice; applyChoice writes the
 * flag between sync and connect and then restarts the app through AppController. Cancel only
 * dismisses.
 */
package com.fensalix.bfolders.android.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds.ArrayIds;
import com.fensalix.bfolders.android.ResourceIds.IdIds;
import com.fensalix.bfolders.android.ResourceIds.MenuIds;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.android.iap.IapActions;

public class ToggleChoiceDialogFragment extends BaseDialogFragment {
    private final int enableIndex = 0;
    private final int disableIndex = 1;

    private AlertDialog buildDialog(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(RawIds.fingerprint_unlock_title);
        builder.setView(view);

        builder.setNegativeButton(RawIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToggleChoiceDialogFragment.this.getDialog().dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View view = inflater.inflate(MenuIds.dialog_choice_list, (ViewGroup) getView());

        ListView lv = view.findViewById(IdIds.choice_list);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The order of toggle_choices must match the code: row 0 means enable and row 1 means
        // disable.
        String[] choices = getResources().getStringArray(ArrayIds.toggle_choices);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_single_choice, choices);
        lv.setAdapter(adapter);
        lv.setItemChecked(selectedIndex(), true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AppController.getInstance2().get2(IapActions.class).
                        restoreUtilityPack(new Runnable() {
                            @Override
                            public void run() {
                                // Row 0 enables; any other position, including row 1, disables.
                                boolean enable = position == 0;
                                applyChoice(enable);
                            }
                        }, ToggleChoiceDialogFragment.this.requireActivity());
            }
        });

        return buildDialog(view);
    }

    /**
     * Inverse of the mapping in onItemClick: enabled gives 0, disabled gives 1.
     */
    public int selectedIndex() {
        return AppSettings.getInstance().isFingerprintUnlockEnabled() ? 0 : 1;
    }

    /**
     * The parameter is the boolean to store, not an index; true turns fingerprint unlock on.
     */
    public void applyChoice(boolean enableIndex) {
        boolean enabled = enableIndex;
        AppSettings settings = AppSettings.getInstance();
        settings.sync();
        try {
            settings.setFingerprintEnabled(enabled);
        } finally {
            settings.connect();
        }
        // Runs after connect, so the restart happens only once the edit has been closed.
        AppController.getInstance2().restartApp();
    }
}

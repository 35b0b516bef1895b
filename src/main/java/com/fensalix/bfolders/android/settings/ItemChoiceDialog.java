/*
 * Shows the zoom level names in a single-choice list dialog and pre-checks the level parsed from
 * settings.getSharePath(). A click calls restoreUtilityPack with a callback. That callback passes
 * the clicked position as a decimal string to UiHelper.unlockWithPassword and then dismisses the
 * dialog. buildDialog supplies the title and a cancel button that only dismisses.
 */
package com.fensalix.bfolders.android.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.base.DisplaySettings;

public class ItemChoiceDialog extends BaseDialogFragment {

    private AlertDialog buildDialog(View layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setTitle(ResourceIds.RawIds.choice_title);
        builder.setView(layout);

        builder.setNegativeButton(ResourceIds.RawIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ItemChoiceDialog.this.getDialog().dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater()
                .inflate(ResourceIds.LayoutIds.choice_list_dialog, (ViewGroup) getView());

        ListView listView = (ListView) layout.findViewById(ResourceIds.IdIds.choice_list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        String[] itemKeys = getResources().getStringArray(ResourceIds.ArrayIds.zoom_level_names);

        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, itemKeys));

        // Select current item

        AppSettings settings = AppSettings.getInstance();
        DisplaySettings.ZoomLevel current = DisplaySettings.ZoomLevel.fromLabel(settings.getSharePath());
        // The row to check comes straight from the level's index(), so the order of
        // zoom_level_names must match those indexes.
        int pos = current.index();
        listView.setItemChecked(pos, true);

        // Listen for selection

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v,
                                    final int position, long id) {
                // Nothing is applied here directly; all work waits for the callback handed to
                // restoreUtilityPack.
                IapActions iapActions = AppController.getInstance2().get2(IapActions.class);
                iapActions.restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        // The position is boxed and turned into text, so a click on the third row
                        // passes "2".
                        UiHelper.unlockWithPassword(
                                ((Integer) position).toString());
                        // Dismissal sits inside the callback, so if restoreUtilityPack never runs
                        // it, this code leaves the dialog open.
                        ItemChoiceDialog.this.getDialog().dismiss();
                    }
                }, getActivity());
            }
        });

        return buildDialog(layout);
    }

}

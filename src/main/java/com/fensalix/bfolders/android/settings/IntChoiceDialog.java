/*
 * Shows a single-choice list dialog of named integer options, pre-checks the entry whose value
 * equals the stored progress, and hands clicks to ItemClickListener. onCreateDialog fills the list
 * from two resource arrays that are matched by index, one for display names and one for values.
 * buildDialog then wraps the layout in an AlertDialog with a title and a cancel button. The value
 * array is passed to the listener so that a clicked row position maps back to its integer.
 */
package com.fensalix.bfolders.android.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;

public class IntChoiceDialog extends BaseDialogFragment {

    private AlertDialog buildDialog(View layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setTitle(ResourceIds.RawIds.choice_title);
        builder.setView(layout);

        builder.setNegativeButton(ResourceIds.RawIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the stored progress value is left unchanged.
                IntChoiceDialog.this.getDialog().dismiss();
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

        // Names and values must line up by index and be the same length, or a clicked row can map
        // to the wrong value or run past the end of the value array.
        String[] itemKeys = getResources().getStringArray(ResourceIds.ArrayIds.int_choice_names);
        int[] itemValues = getResources().getIntArray(ResourceIds.ArrayIds.int_choice_values);

        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, itemKeys));

        // Select current item; falls back to the last entry when no value matches

        AppSettings settings = AppSettings.getInstance();
        int pos = 0;
        for (pos = 0; pos < itemValues.length - 1; ++pos) {
            if (itemValues[pos] == settings.getProgress()) break;
        }
        // With an empty value array pos stays 0, this test fails, and no row is checked.
        if (pos < itemValues.length) {
            listView.setItemChecked(pos, true);
        }

        // Listen for selection

        listView.setOnItemClickListener(new ItemClickListener(this, settings, itemValues));

        return buildDialog(layout);
    }

}

/*
 * Shows a single-choice list of every ContactDisplayFormat value in an alert dialog, with the row
 * equal to AppSettings.getInstance().getContext() checked at start. A tap first goes through
 * IapActions.restoreUtilityPack, and only inside the Runnable it is given is the chosen format
 * written to AppSettings between sync and connect, after which the dialog is dismissed.
 * buildDialog wraps the inflated list in a titled dialog whose Cancel button only dismisses.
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
import com.fensalix.bfolders.android.ResourceIds.IdIds;
import com.fensalix.bfolders.android.ResourceIds.MenuIds;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.app.ContactDisplayFormat;

public class ChoiceDialogFragment extends BaseDialogFragment {
    /**
     * The list view handles selection itself, so the dialog gets only a title, the list and a
     * negative button.
     */
    private AlertDialog buildDialog(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(RawIds.contact_format_title);
        builder.setView(view);

        builder.setNegativeButton(RawIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChoiceDialogFragment.this.getDialog().dismiss();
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
        ContactDisplayFormat[] formats = ContactDisplayFormat.values();
        ArrayAdapter<ContactDisplayFormat> adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_list_item_single_choice, formats);
        lv.setAdapter(adapter);

        // Checks the first format equal to the value from getContext(); if none matches, no row
        // starts checked.
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].equals(AppSettings.getInstance().getContext())) {
                lv.setItemChecked(i, true);
                break;
            }
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The format is read from the adapter before the purchase check, so the Runnable
                // stores the row that was actually tapped.
                final ContactDisplayFormat item = adapter.getItem(position);
                AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
                    @Override
                    public void run() {
                        AppSettings settings = AppSettings.getInstance();
                        // connect is in finally so the edit is always closed, even if
                        // setContactFormat throws.
                        settings.sync();
                        try {
                            settings.setContactFormat(item);
                        } finally {
                            settings.connect();
                        }
                        // Dismissal happens only after the format is stored, and only if
                        // restoreUtilityPack runs the Runnable.
                        getDialog().dismiss();
                    }
                }, requireActivity());
            }
        });
        return buildDialog(view);
    }
}

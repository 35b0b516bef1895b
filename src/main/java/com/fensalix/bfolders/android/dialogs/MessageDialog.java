/*
 * An information fragment that shows a title and message with an OK button. newInstance places
 * both strings in the arguments, and onCreateDialog reads them back each time it builds the
 * AlertDialog, so they survive recreation of the fragment.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.R;

public class MessageDialog extends DialogFragment {

    private static final String messageKey = "message";
    /**
     * Used only as the bundle key for the title.
     */
    private static String titleKey = "B-Folders";

    public static MessageDialog newInstance(String title, String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getArguments().getString(titleKey));
        dialog.setMessage(getArguments().getString(messageKey))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // An AlertDialog button dismisses the dialog after running its listener, so an
                    // empty listener is enough to close it.
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        return dialog.create();
    }
}

/*
 * A yes/no alert fragment. newInstance stores the consumer in a static field and puts the title,
 * message and negative command name into the arguments. onCreateDialog rebuilds the alert from
 * them through createDialog. Yes calls the consumer with null, or shows a toast when none is set.
 * No runs the named command through AppController.executeCommand when one was given. Because the
 * consumer is static, the latest newInstance call decides which one any shown ConfirmDialog calls.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.R;
import com.fensalix.bfolders.base.ObjectConsumer;

public class ConfirmDialog extends DialogFragment {

    private static final String messageKey = "message";
    /**
     * Used only as the bundle key for the title.
     */
    private static String titleKey = "B-Folders";
    private static final String negativeKey = "negativeOp";

    /**
     * Shared by all instances; a second newInstance before the first dialog is answered replaces
     * the consumer the first one calls.
     */
    private static ObjectConsumer callback;

    private static Dialog createDialog(final Activity activity, String title, String message, ObjectConsumer callback, String negativeOp)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setMessage(message);
        dialog.setTitle(title);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null negativeOp makes No simply close the dialog.
                if(negativeOp != null) {
                    AppController.getInstance().executeCommand(negativeOp);
                }
            }
        });
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null) {
                    // The consumer receives null; being called at all is the answer.
                    callback.accept(null);
                }
                else {
                    Toast.makeText(activity, R.string.callback_not_set, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog.create();
    }

    public static ConfirmDialog newInstance(String title, String message, ObjectConsumer callback, String negativeOp)
    {
        ConfirmDialog.callback = callback;
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        args.putString(negativeKey, negativeOp);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each time the fragment creates its dialog, it reads the arguments anew and takes the
        // consumer from the static field.
        return createDialog(getActivity(), getArguments().getString(titleKey), getArguments().getString(messageKey), callback, getArguments().getString(negativeKey));
    }
}

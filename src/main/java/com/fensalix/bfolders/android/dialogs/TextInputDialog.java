/*
 * Prompts for one line of text. newInstance stores the consumer in a static field and puts the
 * initial text, title, field label and negative command name into the arguments. onCreateDialog
 * rebuilds the alert through createDialog, with an EditText prefilled from the initial text. OK
 * reads the field, dismisses, and passes the string to the consumer, or shows a toast when none is
 * set. Cancel runs the named command through AppController.executeCommand when one was given. The
 * static consumer means the latest newInstance call decides where any shown instance delivers its
 * text.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.R;
import com.fensalix.bfolders.base.ObjectConsumer;

public class TextInputDialog extends DialogFragment {

    private static final String initialTextKey = "initialText";
    private static final String windowLabelKey = "windowLabel";
    private static final String fieldLabelKey = "fieldLabel";
    private static final String negativeKey = "negativeOp";

    /**
     * Shared by every instance; each newInstance call replaces it.
     */
    private static ObjectConsumer callback;

    private static Dialog createDialog(final Activity activity, String initialText, String windowLabel, String fieldLabel, ObjectConsumer callback, String negativeOp)
    {
        // windowLabel is the dialog title; fieldLabel is shown as the message above the input
        // field, which starts with initialText.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(windowLabel).setMessage(fieldLabel);

        // Set an EditText view to get user input
        final EditText text = new EditText(activity);
        // Plain text, with the keyboard capitalising the start of each sentence.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setWidth takes pixels, so 200 is not scaled by screen density.
        text.setWidth(200);
        // A null initialText leaves the field empty.
        text.setText(initialText);
        dialog.setView(text);

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null negativeOp, Cancel only closes the dialog.
                if(negativeOp != null) {
                AppController.getInstance().executeCommand(negativeOp);
            }
            }
        });
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field gives the consumer an empty string, not null, and toString hands
                // over a String rather than the field's live Editable.
                String value = text.getText().toString();
                dialog.dismiss();
                if(callback != null) {
                    callback.accept(value);
                }
                else {
                    Toast.makeText(activity, R.string.callback_not_set, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog.create();
    }

    public static TextInputDialog newInstance(String initialText, String windowLabel, String fieldLabel, ObjectConsumer callback, String negativeOp)
    {
        // Stored statically rather than in the arguments, which take only the strings.
        TextInputDialog.callback = callback;
        TextInputDialog dialog = new TextInputDialog();
        Bundle args = new Bundle();
        args.putString(initialTextKey, initialText);
        args.putString(windowLabelKey, windowLabel);
        args.putString(fieldLabelKey, fieldLabel);
        args.putString(negativeKey, negativeOp);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each time the fragment creates its dialog, it reads the arguments anew and takes the
        // consumer from the static field.
        return createDialog(getActivity(), getArguments().getString(initialTextKey), getArguments().getString(windowLabelKey), getArguments().getString(fieldLabelKey), callback, getArguments().getString(negativeKey));
    }
}

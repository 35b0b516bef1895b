/*
 * Asks for a URL in an alert dialog and hands it to the hosting WebBrowserActivity. onCreateDialog
 * builds the view and assigns urlField. onActivityCreated runs after it and copies the starting
 * URL from the arguments into the field, but only on a fresh start, so a restored dialog keeps
 * what the user typed. Both the OK button and any editor action on the field call openUrl.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.WebBrowserActivity;

public class OpenUrlDialog extends DialogFragment {

    private EditText urlField;
    private static final String ARG_URL = "url";

    private void setUrlFromArgs() {
        String url = getArguments().getString(ARG_URL);
        urlField.setText(url);
    }

    /**
     * Create the dialog through this method so the starting URL is stored in the fragment's
     * arguments and survives recreation.
     */
    public static OpenUrlDialog newInstance(String url) {
        OpenUrlDialog f = new OpenUrlDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if( savedInstanceState == null ) {
            setUrlFromArgs();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceIds.RawIds.openUrlTitle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(ResourceIds.MenuIds.openUrlDialog, null);
        builder.setView(view);
        builder.setPositiveButton(ResourceIds.RawIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl();
            }
        });
        builder.setNegativeButton(ResourceIds.RawIds.cancel, null);
        urlField = (EditText)view.findViewById(ResourceIds.IdIds.urlField);
        urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                openUrl();
                // Returning true consumes every editor action, whatever its id, so the keyboard's
                // own handling of it does not run.
                return true;
            }
        });

        return builder.create();
    }

    protected void openUrl() {
        WebBrowserActivity activity = (WebBrowserActivity) getActivity();
        // The call is skipped when the fragment has no host or the host is finishing.
        if( activity != null && !activity.isFinishing() ) {
            activity.openUrl(urlField.getText().toString());
        }
    }
}

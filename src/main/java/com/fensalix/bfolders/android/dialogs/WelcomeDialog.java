/*
 * Shows a welcome alert titled with the version name of the installed package. The confirm button
 * records through AppController that the welcome was shown. The close button only dismisses the
 * dialog. So only confirmation marks the welcome as seen.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds;

public class WelcomeDialog extends DialogFragment
{

    public static final String WELCOME_DIALOG_TAG = "welcomeDialog";

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
        String version;
        try
        {
            // A NameNotFoundException for this package name is rethrown as AssertionError,
            // treating its absence as impossible.
            PackageInfo pinfo = requireContext().getPackageManager().getPackageInfo( "com.fensalix.bfolders.android", 0 );
            version = pinfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            throw new AssertionError( e );
        }


        // The version name is formatted into the welcome_title string.
        alertDialog.setTitle(requireContext().getString(ResourceIds.RawIds.welcome_title, version));
        alertDialog.setMessage(getActivity().getString(ResourceIds.RawIds.welcome_message));
        alertDialog.setPositiveButton(ResourceIds.RawIds.welcome_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        AppController.getInstance2().markWelcomeShown();
                    }
                });

        alertDialog.setNegativeButton(ResourceIds.RawIds.welcome_close,
                new DialogInterface.OnClickListener() {
                    // The listener is empty, so this button just dismisses the dialog without
                    // recording anything.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return alertDialog.create();
    }
}

/*
 * Builds the three-button rating prompt shown by RatePromoOperation. Rate and decline both store
 * "LoveID" = 1 through markRatePromptShown, which stops the operation's filter from offering the
 * prompt again. Rate then opens a store listing through StoreLinkTask. Later does nothing, so the
 * preference stays unset and the prompt can return.
 */
package com.fensalix.bfolders.android.promo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds;

public class RatePromptDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(ResourceIds.RawIds.ratePromptTitle);
        alertDialogBuilder.setMessage(getActivity().getString(ResourceIds.RawIds.ratePromptMessage));
        alertDialogBuilder.setIcon(ResourceIds.DrawableIds.ratePromptIcon);

        alertDialogBuilder.setPositiveButton(ResourceIds.RawIds.rateLabel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Marked before the store launch, so the prompt counts as answered even if
                        // no store page opens.
                        markRatePromptShown();
                        new StoreLinkTask().run();
                    }
                });

        alertDialogBuilder.setNegativeButton(ResourceIds.RawIds.declineLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        markRatePromptShown();
                    }
                });

        alertDialogBuilder.setNeutralButton(ResourceIds.RawIds.laterLabel,
                new DialogInterface.OnClickListener() {
                    // Empty handler: the dialog just closes and the preference is left as it was.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return alertDialogBuilder.create();
    }

    public void markRatePromptShown() {
        SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
        editor.putInt("LoveID", 1);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit();
    }
}

/*
 * Listener interface with callbacks for a Dialog being shown and dismissed.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Dialog;

import java.util.EventListener;

public interface DialogListener extends EventListener {
    public void onDialogShown(Dialog dialog);

    public void onDialogDismissed(Dialog dialog);
}

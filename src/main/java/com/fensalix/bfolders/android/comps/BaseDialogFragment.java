package com.fensalix.bfolders.android.comps;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.k_2;

/**
 * Cancel and dismiss are forwarded only if K() returns a FingerprintDialogListener.
 */
public class BaseDialogFragment extends DialogFragment {

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancelled dialog is also dismissed, so a listener can receive both calls.
		super.onCancel(dialog);
		k_2 host = K();
		if (host instanceof FingerprintDialogListener){
			FingerprintDialogListener l = (FingerprintDialogListener)host;
			l.onDialogCancelled(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		k_2 host = K();
		if (host instanceof FingerprintDialogListener){
			FingerprintDialogListener l = (FingerprintDialogListener)host;
			l.onDialogDismissed(this);
		}
	}

}

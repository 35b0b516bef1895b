/*
 * Dialog fragment base that reports its own cancel and dismiss events to the hosting activity,
 * passing itself so the activity can tell which dialog ended.
 */
package com.fensalix.bfolders.android.comps;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Cancel and dismiss are forwarded only if getActivity() returns a FingerprintDialogListener.
 */
public class BaseDialogFragment extends DialogFragment {

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// getActivity() is null once the fragment is detached; instanceof is then false and
		// nothing is forwarded.
		FragmentActivity host = getActivity();
		if (host instanceof FingerprintDialogListener){
			FingerprintDialogListener l = (FingerprintDialogListener)host;
			l.onDialogCancelled(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		FragmentActivity host = getActivity();
		if (host instanceof FingerprintDialogListener){
			FingerprintDialogListener l = (FingerprintDialogListener)host;
			l.onDialogDismissed(this);
		}
	}

}

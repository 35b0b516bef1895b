package com.fensalix.bfolders.android.comps;

import androidx.fragment.app.DialogFragment;

/**
 * BaseDialogFragment calls these when the object returned by getActivity() implements this interface.
 */
public interface FingerprintDialogListener {
	void onDialogCancelled(DialogFragment dialogFragment);
	void onDialogDismissed(DialogFragment dialogFragment);
}

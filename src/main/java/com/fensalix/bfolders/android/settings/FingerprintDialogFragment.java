/*
 * Dialog for turning fingerprint unlock on or off, backed by a FingerprintHelper taken from the
 * host activity, which must implement Container. onCreateDialog inflates the layout, and initViews
 * wires a switch whose starting state shows whether a key is stored; user toggles reach onToggle.
 * Switching on checks availability and, when it is OK, waits for a name from the host's ItemView
 * and passes its UTF-8 bytes to enroll; the other outcomes show a message and uncheck the switch.
 * Switching off removes the key and dismisses, and onPause cancels the helper's pending work.
 */
package com.fensalix.bfolders.android.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.fensalix.bfolders.android.ResourceIds.IdIds;
import com.fensalix.bfolders.android.ResourceIds.MenuIds;
import com.fensalix.bfolders.android.ResourceIds.RawIds;
import com.fensalix.bfolders.android.comps.BaseDialogFragment;
import com.fensalix.bfolders.android.comps.FingerprintAuthenticator;
import com.fensalix.bfolders.android.comps.FingerprintHelper;
import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.base.NameListener;
import com.fensalix.xwork.Container;

import java.io.UnsupportedEncodingException;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintDialogFragment
        extends BaseDialogFragment {

    /**
     * Assigned in initViews, so it stays null until onCreateDialog has run; onPause and onToggle
     * both dereference it.
     */
    private FingerprintHelper fingerprintManager;

    private TextView statusText;
    private Switch toggle;
    private ImageView fingerprintIcon;

    /**
     * The cast throws ClassCastException if the hosting activity does not implement Container.
     */
    private Container getHostActivity() {
        return (Container) requireActivity();
    }

    private void initViews(View frag) {

        fingerprintManager = getHostActivity().get2(FingerprintHelper.class);

        statusText = frag.findViewById(IdIds.status_text);
        toggle = frag.findViewById(IdIds.enable_switch);
        fingerprintIcon = frag.findViewById(IdIds.fingerprint_icon);
        // The icon and status text stay hidden until onToggle reports a result.
        fingerprintIcon.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        toggle.setChecked(fingerprintManager.hasStoredKey());
        // The listener is attached after setChecked, so setting the initial state does not go
        // through onToggle.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onToggle(isChecked));
        updateSwitchLabel();

    }

    /**
     * Detaching the listener around setChecked(false) keeps this programmatic uncheck from calling
     * onToggle(false), which would remove the stored key and dismiss the dialog.
     */
    private void uncheckSilently() {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(false);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onToggle(isChecked));
    }

    /**
     * The label reads the switch's current state, so callers run it after any change to the
     * checked state.
     */
    private void updateSwitchLabel() {
        toggle.setText(toggle.isChecked() ? "Enabled" : "Disabled");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setTitle("Fingerprint unlock");
        alertDialog.setNegativeButton(RawIds.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FingerprintDialogFragment.this.dismiss();
            }
        });
        // Inflated with a null parent because the AlertDialog, not the fragment, hosts this view.
        View frag = requireActivity().getLayoutInflater().inflate(MenuIds.dialog_fingerprint, null);

        initViews(frag);

        alertDialog.setView(frag);


        return alertDialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so any enrollment started by onToggle is cancelled when the dialog
        // leaves the foreground, not only when it is dismissed.
        fingerprintManager.cancel();
    }

    /**
     * Receives the new checked state from the switch listener.
     */
    void onToggle(boolean isSelected) {
        if (isSelected) {
            FingerprintAuthenticator.FingerprintAvailability availability = fingerprintManager.getAvailability();
            switch (availability) {
                case OK:
                    updateSwitchLabel();
                    statusText.setText("Confirm with your fingerprint");
                    statusText.setVisibility(View.VISIBLE);
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    // Enrollment waits for the ItemView to report a name; that name, as UTF-8
                    // bytes, is the password given to enroll, and success relabels the switch and
                    // closes the dialog.
                    getHostActivity().get2(ItemView.class).setNameListener(new NameListener() {
                        @Override
                        public void onNameChanged(String name) {
                            try {
                                byte[] password = name.getBytes("UTF-8");
                                fingerprintManager.enroll(fingerprintIcon, new FingerprintHelper.SuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        updateSwitchLabel();
                                        dismiss();
                                    }
                                }, password);
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // branch is not expected to run.
                                throw new AssertionError(e);
                            }
                        }
                    });
                    break;
                case NOT_SUPPORTED:
                    statusText.setText("Not supported");
                    statusText.setVisibility(View.VISIBLE);
                    // Unchecking the switch here does not go through onToggle(false).
                    uncheckSilently();
                    updateSwitchLabel();
                    fingerprintIcon.setVisibility(View.GONE);
                    break;
                case NO_FINGERPRINT_ENROLLED:
                    statusText.setText("You need to enroll a fingerprint by selecting Apps > Settings > Security > Fingerprint");
                    statusText.setVisibility(View.VISIBLE);
                    uncheckSilently();
                    updateSwitchLabel();
                    fingerprintIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Switching off needs no availability check: the stored key is removed and the dialog
            // closes.
            updateSwitchLabel();
            fingerprintManager.removeKey();
            dismiss();
        }
    }
}

/*
 * Generates a random password from a length and four character-class checkboxes, and shows a fresh
 * preview whenever a control changes or the regenerate button is pressed. The settings are kept in
 * shared preferences as one string such as "20-NUL": the length, a dash, then one letter for each
 * checked class (digits, upper, lower, symbols). OK saves that string, writes the previewed
 * password into the form field named by the argument inside a transactional operation, and then
 * asks AppController to refresh the item details panel. The host activity must be a MainActivity,
 * since findForm and the refresh both cast to it.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ItemDetailsFragment;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.forms.FieldBinding;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

import java.util.EventListener;

public class PasswordGeneratorDialog extends DialogFragment {

    private static final String PREFS_KEY = "passGenSettings";
    private static final String ARG_PROP_NAME = "propNameKey";
    private static final int MIN_LENGTH = 4;
    private static final int MAX_LENGTH = 99;

    CheckBox digitsCheck, upperCheck, lowerCheck, symbolsCheck;
    private SeekBar lengthBar;
    private TextView lengthLabel;
    private TextView previewView;
    /**
     * Holds the last generated value, which is what OK stores, so the user gets exactly the
     * password shown in the preview.
     */
    private String password;

    /**
     * Adds the offset back: progress 16 gives length 20.
     */
    private int getLength() {
        return lengthBar.getProgress() + MIN_LENGTH;
    }

    private String getPropName() {
        return getArguments().getString(ARG_PROP_NAME);
    }

    /**
     * The widgets from onCreateDialog must already be assigned. The final updatePreview renders the
     * preview once all settings are applied, because each setter may already have triggered a
     * regeneration through its listener.
     */
    private void loadSettings() {
        String settings = AppSettings.getInstance().getPreferences()
                .getString(PREFS_KEY, "");
        applySettings(settings);
        updatePreview();
    }

    public interface OnPasswordGeneratedListener extends EventListener {
        void onGenerated(PasswordGeneratorDialog dialog);
    }

    public static PasswordGeneratorDialog newInstance(String propName) {
        PasswordGeneratorDialog f = new PasswordGeneratorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PROP_NAME, propName);
        f.setArguments(args);
        return f;
    }

    /**
     * Runs on OK. commit writes the preferences synchronously before the form is touched. The
     * label is applied inside a transaction, and the panel refresh is handed to renderOrDefer.
     */
    private void saveSettings() {

        String settings = encodeSettings();
        SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
        editor.putString(PREFS_KEY, settings);
        editor.commit();

        new TransactionalOperation() {
            @Override
            protected void doInTransaction(Transaction tx) throws Exception {
                FieldBinding fb = getForm(PasswordGeneratorDialog.this);
                fb.applyLabel(passwordOf(PasswordGeneratorDialog.this), tx);
            }
        }.run();

        AppController.getInstance().renderOrDefer(new TransactionAction() {
            @Override
            public void execute(Transaction tx) throws DataException {
                // If there is no details fragment, there is no panel to refresh, so the refresh is
                // skipped.
                ItemDetailsFragment details = ((MainActivity)getActivity()).getItemDetailsFragment();
                if( details != null ) {
                    details.updateFormPanel(AppController.getInstance().getNavigation().currentLocation(), tx);
                }
            }
        });

    }

    /**
     * Turns a length into bar progress, for example 20 becomes 16. When the value changes,
     * setProgress fires the bar's listener, which regenerates the preview.
     */
    private void setLength(int valIn) {
        int val = Integer.valueOf(valIn) - MIN_LENGTH;
        lengthBar.setProgress(val);
    }

    /**
     * Reads the format written by encodeSettings. Any string that does not split into exactly two
     * parts on dashes falls back to length 20 with digits, upper and lower case on and symbols
     * off. String.split drops trailing empty parts, so a saved value with no class checked, such
     * as "12-", gives one part and also falls back. A non-numeric length throws
     * NumberFormatException.
     */
    private void applySettings(String settings) {
        String[] parts = settings.split("-");
        if( parts.length==2 ) {
            Integer length = Integer.valueOf(parts[0]);
            setLength(length);
            // This plain number is replaced by the formatted text when loadSettings calls
            // updatePreview.
            lengthLabel.setText(String.valueOf(length));
            digitsCheck.setChecked(parts[1].contains("N"));
            upperCheck.setChecked(parts[1].contains("U"));
            lowerCheck.setChecked(parts[1].contains("L"));
            symbolsCheck.setChecked(parts[1].contains("S"));
        } else {
            setLength(20);
            lengthLabel.setText(String.valueOf(20));
            digitsCheck.setChecked(true);
            upperCheck.setChecked(true);
            lowerCheck.setChecked(true);
            symbolsCheck.setChecked(false);
        }
    }

    /**
     * Generates a new password on every call, even when no setting changed; this is how the
     * regenerate button gets a new value.
     */
    private void updatePreview() {
        int length = getLength();
        String lengthLabelText = String.format(getActivity().getString(ResourceIds.RawIds.passwordLengthFormat), length);
        lengthLabel.setText(lengthLabelText);
        boolean hasDigits = digitsCheck.isChecked();
        boolean hasUppercase = upperCheck.isChecked();
        boolean hasLowercase = lowerCheck.isChecked();
        boolean hasSymbols = symbolsCheck.isChecked();
        // The library call takes lowercase before uppercase, which is a different order from the
        // checkboxes above.
        password = ItemFormatter.generatePassword(length, hasDigits, hasLowercase, hasUppercase, hasSymbols);
        previewView.setText(password);
    }

    /**
     * Finds the field binding by the property name passed to newInstance. This needs a
     * MainActivity host with an item details fragment present.
     */
    private FieldBinding findForm() {
        MainActivity activity = (MainActivity) getActivity();
        ItemDetailsFragment details = activity.getItemDetailsFragment();
        return (FieldBinding) details.getForm().getBinding().findBinding(getPropName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Settings are loaded only on a fresh start. This runs after onCreateDialog, so all
        // widgets are already assigned.
        if( savedInstanceState == null ) {
            loadSettings();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceIds.RawIds.passwordGeneratorTitle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(ResourceIds.MenuIds.passwordGeneratorDialog, null);
        builder.setView(view);

        builder.setPositiveButton(ResourceIds.RawIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAndClose(PasswordGeneratorDialog.this);
            }
        });
        builder.setNegativeButton(ResourceIds.RawIds.cancel, null);

        lengthBar = (SeekBar)view.findViewById(ResourceIds.IdIds.lengthBar);
        // The bar runs from 0 to 95, which gives lengths 4 to 99.
        lengthBar.setMax(MAX_LENGTH - MIN_LENGTH);
        lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                refreshPreview(PasswordGeneratorDialog.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lengthLabel = (TextView) view.findViewById(ResourceIds.IdIds.lengthLabel);
        previewView = (TextView) view.findViewById(ResourceIds.IdIds.passwordPreview);
        previewView.setTypeface(UiHelper.getMonospaceTypeface(previewView));

        digitsCheck = (CheckBox) view.findViewById(ResourceIds.IdIds.digitsCheck);
        digitsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshPreview(PasswordGeneratorDialog.this);
            }
        });

        upperCheck = (CheckBox) view.findViewById(ResourceIds.IdIds.upperCheck);
        upperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshPreview(PasswordGeneratorDialog.this);
            }
        });

        lowerCheck = (CheckBox) view.findViewById(ResourceIds.IdIds.lowerCheck);
        lowerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshPreview(PasswordGeneratorDialog.this);
            }
        });

        symbolsCheck = (CheckBox) view.findViewById(ResourceIds.IdIds.symbolsCheck);
        symbolsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshPreview(PasswordGeneratorDialog.this);
            }
        });

        Button retryButton = (Button) view.findViewById(ResourceIds.IdIds.regenerateButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPreview(PasswordGeneratorDialog.this);
            }
        });

        return builder.create();
    }

    public String getPassword() {
        return password;
    }

    /**
     * Builds the string that applySettings reads. For example, length 16 with digits and symbols
     * checked gives "16-NS".
     */
    protected String encodeSettings() {
        StringBuilder sb = new StringBuilder();
        sb.append(getLength());
        sb.append("-");
        if( digitsCheck.isChecked() ) sb.append('N');
        if( upperCheck.isChecked() ) sb.append('U');
        if( lowerCheck.isChecked() ) sb.append('L');
        if( symbolsCheck.isChecked() ) sb.append('S');
        return sb.toString();
    }

    /**
     * These static accessors let the anonymous listeners and operations reach the dialog's private
     * members.
     */
    static void refreshPreview(PasswordGeneratorDialog passwordGeneratorDialog) {
        passwordGeneratorDialog.updatePreview();
    }

    static FieldBinding getForm(PasswordGeneratorDialog passwordGeneratorDialog) {
        return passwordGeneratorDialog.findForm();
    }

    static void saveAndClose(PasswordGeneratorDialog _this) {
        _this.saveSettings();
    }

    static String passwordOf(PasswordGeneratorDialog _this) {
        return _this.password;
    }
}

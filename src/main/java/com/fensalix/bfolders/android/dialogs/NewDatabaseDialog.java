/*
 * Collects a new database password and its confirmation, then creates the database on a background
 * TaskExecutor taken from the host activity, which must implement Container. The two numpad
 * buttons each open a NumpadDialog that types straight into its field's text. OK runs submit,
 * which validates the input before it enqueues CreateDatabaseRunnable. On success, the ItemView
 * found through the same host gets its title set and the dialog closes; errors go to
 * AppController. The interval spinner shows only for users without the in-app purchase, on a
 * screen that is neither small nor in landscape.
 */
package com.fensalix.bfolders.android.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.async.ResultCallback;
import app.async.TaskExecutor;

import com.fensalix.bfolders.android.AndroidApp;
import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.UiHelper;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.cmd.db.CreateDatabaseRunnable;
import com.fensalix.xwork.Container;

public class NewDatabaseDialog extends DialogFragment {

    /**
     * These are read once, when the class loads, so AndroidApp.instance must already be set before
     * this class is first used.
     */
    public static final String mismatchMessage = AndroidApp.instance.getString(ResourceIds.RawIds.passwordsDoNotMatch);
    public static final String tooShortMessage = AndroidApp.instance.getString(ResourceIds.RawIds.passwordTooShort);
    EditText passwordField;
    EditText confirmField;
    ViewGroup container;
    private Spinner spinner;

    public static final String DIALOG_TAG = "newDatabaseDialog";

    /**
     * Checks run in order: mismatch first, then an empty password, then one shorter than four
     * characters. Each rejection shows a message, clears both fields and puts focus back on the
     * first field. For example, "abc" typed twice passes the match check but fails the length
     * check.
     */
    private void submit() {
        final String password = passwordField.getText().toString();
        String confirm = confirmField.getText().toString();
        if( !password.equals(confirm) ) {
            UiHelper.showInfo(getActivity(), mismatchMessage);
            passwordField.getText().clear();
            confirmField.getText().clear();
            passwordField.requestFocus();
        } else if( password.length() == 0 ) {
            UiHelper.showInfo(getActivity(), tooShortMessage);
            passwordField.getText().clear();
            confirmField.getText().clear();
            passwordField.requestFocus();
        } else if( password.length() < 4 ) {
            UiHelper.showInfo(getActivity(), tooShortMessage);
            passwordField.getText().clear();
            confirmField.getText().clear();
            passwordField.requestFocus();
        } else {
            // Only matching passwords of four or more characters reach this point. password is
            // final so the callback can still read it when the task finishes.
            getActivityHost().get2(TaskExecutor.class).enqueue(
                    new CreateDatabaseRunnable(password),
                    new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            getServiceLocator(NewDatabaseDialog.this).get2(ItemView.class).setTitle(password);
                            dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is not dismissed on error, so the user stays in it and
                            // can try again.
                            AppController.getInstance().handleError(e);
                        }
                    });
        }
    }

    /**
     * Throws ClassCastException unless the result of getActivity() implements Container.
     */
    private Container getActivityHost() {
        return (Container) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.MenuIds.newDatabaseDialog, container, false);

        passwordField = (EditText) view.findViewById(ResourceIds.IdIds.passwordField);
        confirmField = (EditText) view.findViewById(ResourceIds.IdIds.confirmField);

        Button passwordButton = (Button) view.findViewById(ResourceIds.IdIds.passwordNumpadButton);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordField.requestFocus();
                // Each press builds a new numpad that edits the field's Editable in place, so
                // characters appear in the field as they are typed.
                NumpadDialog d = new NumpadDialog(getActivity());
                d.showFor(passwordField.getText());
            }
        });
        Button confirmButton = (Button) view.findViewById(ResourceIds.IdIds.confirmNumpadButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmField.requestFocus();
                NumpadDialog d = new NumpadDialog(getActivity());
                d.showFor(confirmField.getText());
            }
        });
        Button okButton = (Button) view.findViewById(ResourceIds.IdIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        spinner = (Spinner) view.findViewById(ResourceIds.IdIds.spinner);
        // Purchasers never see the spinner. Other users see it only on a screen that is neither
        // small nor in landscape; otherwise both the spinner and its panel are hidden.
        if( getActivityHost().get2(IapActions.class).isPurchased() ) {
            spinner.setVisibility(View.GONE);
            view.findViewById(ResourceIds.IdIds.spinnerPanel).setVisibility(View.GONE);
        } else {
            if( UiHelper.isSmallScreen(getActivity()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spinner.setVisibility(View.GONE);
                view.findViewById(ResourceIds.IdIds.spinnerPanel).setVisibility(View.GONE);
            } else if( spinner != null ) {
                UiHelper.setupIntervalSpinner(spinner, getActivity());
            }
        }
        this.container = (ViewGroup) view.findViewById(ResourceIds.IdIds.container);
        view.setBackgroundColor(UiHelper.getBackgroundColor(getActivity()));
        return view;
    }

    @Override
    public void onDestroy() {
        // The spinner is taken out of the container view before the fragment goes away.
        if( spinner != null ) {
            container.removeView(spinner);
        }
        super.onDestroy();
    }

    /**
     * Static accessor that lets the anonymous callback in submit reach the host Container.
     */
    static Container getServiceLocator(NewDatabaseDialog _this) {
        return _this.getActivityHost();
    }

    static void submitFromListener(NewDatabaseDialog _this) {
        _this.submit();
    }
}

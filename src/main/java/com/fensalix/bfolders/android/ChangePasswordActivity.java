/*
 * Builds a form of three masked password fields with OK and Cancel buttons in code, and OK runs
 * submit(). submit() checks the new entries first and asks AppController to change the password
 * only when they pass. On success it hands the new password on, shows a toast and finishes. Each
 * lifecycle step is also reported to AppController.
 */
package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.messages.CMsg;

/**
 * Asks for the current password and the new one twice, and changes the database password. The new
 * password follows the rules of a new database: both entries equal, at least 4 characters.
 */
public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Set in onCreate; submit() reads all three, so it relies on onCreate having run.
	 */
	EditText oldField;
	EditText passwordField;
	EditText confirmField;

	/**
	 * Fields appear in call order, so the form reads current, new, confirm from the top.
	 */
	private EditText addPasswordField(LinearLayout layout, String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(field);
		return field;
	}

	/**
	 * Every rejection clears the two new entries and puts the focus on the first one.
	 */
	void submit() {
		String old = oldField.getText().toString();
		String password = passwordField.getText().toString();
		String confirm = confirmField.getText().toString();
		// Mismatch is checked before length, so "abc" and "abd" report a mismatch, while "abc"
		// twice reports too short.
		if (!password.equals(confirm)) {
			rejectNew(getString(ResourceIds.RawIds.passwordsDoNotMatch));
		} else if (password.length() < 4) {
			rejectNew(getString(ResourceIds.RawIds.passwordTooShort));
		} else if (AppController.getInstance2().changePassword(old, password)) {
			// The login service keeps the password for unlocking, so it gets the new one.
			AppController.getInstance2().get2(ItemView.class).setTitle(password);
			AppController.getInstance2().showToast("Password changed", false);
			finish();
		} else {
			// A wrong current password clears only the current field and keeps both new entries.
			UiHelper.showInfo(this, CMsg.lookup("baseController.incorrectPassword"));
			oldField.getText().clear();
			oldField.requestFocus();
		}
	}

	private void rejectNew(String message) {
		UiHelper.showInfo(this, message);
		passwordField.getText().clear();
		confirmField.getText().clear();
		passwordField.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.getInstance2().onActivityCreated(this, savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels; at density 2.0 this is 32 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		oldField = addPasswordField(layout, "Current password");
		passwordField = addPasswordField(layout, "New password");
		confirmField = addPasswordField(layout, "Confirm new password");

		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(okButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
		UiHelper.applyWindowInsets(layout);
	}

	@Override
	protected void onDestroy() {
		// The controller hears of the teardown before the activity's own teardown runs, as in
		// onStop.
		AppController.getInstance2().onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported after super.onStart(), so the activity is already started when the controller
		// hears of it.
		AppController.getInstance2().onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		AppController.getInstance2().onActivityStopped(this);
		super.onStop();
	}
}

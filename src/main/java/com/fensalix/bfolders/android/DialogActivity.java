/*
 * Hosts a single dialog chosen by intent extras and stays open only as long as that dialog does.
 * On a fresh creation, onCreate reads the dialog class name and optional parameters from the
 * extras, builds the matching dialog and hands it on together with that same class name string.
 * onStart later passes the same string from the intent to find the dialog again, then finishes the
 * activity when it is dismissed. The activity also reports its creation and destruction to
 * AppController.
 */
package com.fensalix.bfolders.android;

import android.content.DialogInterface;
import android.os.Bundle;

import com.fensalix.bfolders.android.common.UtilityPackDialog;
import com.fensalix.bfolders.android.contacts.ContactDisplayFormatDialog;
import com.fensalix.bfolders.android.dialogs.BackupDestinationDialog;
import com.fensalix.bfolders.android.dialogs.ParamDialog;
import com.fensalix.bfolders.android.dialogs.TextSizeDialog;
import com.fensalix.bfolders.android.dialogs.ThemeDialog;
import com.fensalix.bfolders.android.dialogs.WebBrowserTextSizeDialog;

public class DialogActivity extends android.support.v4.c.ae {

	/**
	 * Extra keys read by showDialog. Callers set DIALOG_CLASS_NAME to a dialog's fully qualified
	 * class name, and that same string is passed along when the dialog is built and again in
	 * onStart.
	 */
	public final static String DIALOG_CLASS_NAME = "dialogClassName";
	/**
	 * Only the ParamDialog branch uses DIALOG_PARAM1, DIALOG_PARAM2 and OP_CLASS_NAME; any that
	 * the intent lacks arrive as null.
	 */
	public final static String DIALOG_PARAM1 = "dialogParam1";
	public final static String DIALOG_PARAM2 = "dialogParam2";
	public final static String OP_CLASS_NAME = "opClassName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the theme is in place before the base class does its
		// setup.
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppController.getInstance().onActivityCreated(this, savedInstanceState);
		// A saved state means the activity is being recreated, and no new dialog is built then.
		if (savedInstanceState == null) {
			showDialog();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		android.support.v4.c.ac dlg = (android.support.v4.c.ac)j().a(getIntent().getStringExtra(DIALOG_CLASS_NAME));
		// This activity only hosts the dialog, so it ends together with it
		dlg.c().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	private void showDialog() {
		String dialogClassName = getIntent().getExtras().getString(DIALOG_CLASS_NAME);
		String param1 = getIntent().getExtras().getString(DIALOG_PARAM1);
		String param2 = getIntent().getExtras().getString(DIALOG_PARAM2);
		String opClassName = getIntent().getExtras().getString(OP_CLASS_NAME);
		
		android.support.v4.c.ai fm = j();
		
		// Dispatch compares fully qualified class names. A null or unknown name matches none of
		// the seven branches and builds nothing.
		if (ParamDialog.class.getName().equals(dialogClassName)) {
			// Only this dialog receives the extra parameters, plus a fixed true flag.
			ParamDialog dialog = new ParamDialog(param1, param2, true, opClassName);
			dialog.b(false);
			dialog.a(fm, dialogClassName);
		}  else if (BackupDestinationDialog.class.getName().equals(dialogClassName)) {
			BackupDestinationDialog dialog = new BackupDestinationDialog();
			dialog.a(fm, dialogClassName);
		}  else if (UtilityPackDialog.class.getName().equals(dialogClassName)) {
			UtilityPackDialog dialog = new UtilityPackDialog(null);
			dialog.a(fm, dialogClassName);
		} else if (TextSizeDialog.class.getName().equals(dialogClassName)) {
			TextSizeDialog dialog = new TextSizeDialog();
			dialog.a(fm, dialogClassName);
		} else if (ThemeDialog.class.getName().equals(dialogClassName)) {
			ThemeDialog dialog = new ThemeDialog();
			dialog.a(fm, dialogClassName);
		} else if (WebBrowserTextSizeDialog.class.getName().equals(dialogClassName)) {
			WebBrowserTextSizeDialog dialog = new WebBrowserTextSizeDialog();
 			dialog.a(fm, dialogClassName);
		}  else if (ContactDisplayFormatDialog.class.getName().equals(dialogClassName)) {
			ContactDisplayFormatDialog dialog = new ContactDisplayFormatDialog();
			dialog.a(fm, dialogClassName);
		}
	}

	@Override
	protected void onDestroy() {
		// The controller is told before the base class tears down.
		AppController.getInstance().onActivityDestroyed(this);
		super.onDestroy();
	}

}

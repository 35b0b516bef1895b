/*
 * Shows an IntChoiceDialog, but only through IapActions.restoreUtilityPack, which receives the
 * Runnable that shows the dialog along with the top activity. The fragment manager is fetched
 * before that call, so the dialog goes to the activity that was on top when execute ran.
 */
package com.fensalix.bfolders.android;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.android.settings.IntChoiceDialog;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class OpenSettingsCommand extends AbstractNotifier
{
	@Override
	public void execute(ValueHolder value) throws ActionException
	{
		final FragmentActivity activity = AppController.getInstance2().getTopActivity();
	    final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		
		// Here, first make sure that the UP package is activated before launching.
		AppController.getInstance2().get2(IapActions.class).restoreUtilityPack(new Runnable() {
			@Override
			public void run() {
				final IntChoiceDialog choiceDialog = new IntChoiceDialog();
	    		// The dialog is tagged with the fully qualified class name.
	    		choiceDialog.show(fragmentManager, IntChoiceDialog.class.getName());
			}
		}, activity);
	}
}

/*
 * Opens URLs either in the in-app WebBrowserActivity or in an external browser. autofillUrl reads
 * the selected item at the current navigation location inside a read transaction. For a password
 * item, it uses the item's Android autofill setting to choose between an AutofillDialog, the
 * external browser, or the in-app browser with or without auto-submit. With no selected item, or
 * no mode found, it opens the external browser.
 */
package com.fensalix.bfolders.android;

import android.content.Intent;
import android.net.Uri;

import com.fensalix.bfolders.android.dialogs.AutofillDialog;
import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.app.PasswordItemType;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.op.TransactionCallback;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.web.AppContextHolder;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;

import java.lang.reflect.InvocationTargetException;

public class WebLinkHandler extends AppContextHolder
{
	WebLinkHandler(AppController context)
	{
		this.context = context;
	}
	
	/**
	 * The URL and the auto-submit flag travel to WebBrowserActivity as the "URL" and "SUBMIT"
	 * extras, launched from the current top activity.
	 */
	public static void openInWebBrowser(String url, boolean autoSubmit)
	{
		Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("SUBMIT", autoSubmit);
        intent.setClass(AppController.getInstance2().getTopActivity(), WebBrowserActivity.class);
    	AppController.getInstance2().getTopActivity().startActivity(intent);
	}

	public void openInExternalBrowser(String url)
	{
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        AppController.getInstance2().startActivitySafely(intent);
	}
	
	void autofillUrl(String url) throws DatabaseLockedException, NotLoggedInException, DataException, InvocationTargetException
	{
		NavigationState state = AppController.getInstance2().getNavigation().currentLocation();
		// A null navigation state is treated like having no selection.
		final Object currentNode = state==null ? null : state.getSelectedItem();
        if (currentNode==null) {
        	// We don't know what item was selected so we can't autofill here.
        	openInExternalBrowser(url);
        	return;
        }
        // A local class lets the callback hand the mode back out of the transaction; currentNode
        // is final so the callback can capture it.
        class PasswordLookup implements TransactionCallback
        {
			LoginAidMode autofillMode = null;
	
			@Override
			public void execute(Transaction transaction) throws DataException
			{
				String primaryType = transaction.getPrimaryType(currentNode);
				// Any item whose primary type is not a password leaves autofillMode null, which
				// sends the URL to the external browser below.
				if ("jla:Password".equals(primaryType))
					autofillMode = LoginAidMode.fromKey(transaction.getPropertyAsString(
							currentNode,
							PasswordItemType.getAutoFillKey(Platform.ANDROID)));
			}
        };
        
        PasswordLookup lookup = new PasswordLookup();
		TransactionRunner.runInReadTransaction(lookup, false);
		LoginAidMode autofillMode = lookup.autofillMode;
		
		if (autofillMode==null) {
			// This isn't a password item; open normally in external browser.
			openInExternalBrowser(url);
        	return;
		}
		
        // The four modes are checked one by one; a mode matching none of them opens nothing.
        if (autofillMode==LoginAidMode.ASK) {
            new AutofillDialog(getActivity().getTopActivity(), url, currentNode).show();
        } else if (autofillMode==LoginAidMode.NONE) {
            openInExternalBrowser(url);
        } else if (autofillMode==LoginAidMode.AUTOFILL) {
            openInWebBrowser(url, false);
        } else if (autofillMode==LoginAidMode.AUTOFILLANDSUBMIT) {
            openInWebBrowser(url, true);
        }
	}
	
    /**
     * Casts the context stored by the constructor back to the AppController it was created with.
     */
    AppController getActivity()
    {
        return (AppController) context;
    }
}

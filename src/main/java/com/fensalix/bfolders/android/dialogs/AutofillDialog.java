/*
 * Offers three ways to open a link value: autofill and submit, autofill only, or no autofill. Each
 * button first dismisses the dialog. If the remember box is ticked, it then enqueues a
 * PropertySetTask that stores the matching LoginAidMode for the item on Platform.ANDROID, and
 * finally opens the link. The two autofill buttons go through WebLinkHandler.openInWebBrowser. The
 * third button goes through the app navigator's openInExternalBrowser. The constructor only stores
 * the value and item; onCreate builds the view.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.R;
import com.fensalix.bfolders.android.WebLinkHandler;
import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.web.PropertySetTask;

public class AutofillDialog extends Dialog {

    /**
     * The link that every button opens.
     */
    private String value;
    /**
     * Used only as the target of PropertySetTask, so the chosen mode is recorded against it.
     */
    private Object item;
    private CheckBox checkBox;

    public AutofillDialog(Activity context, String value, Object item) {
        super(context);
        setOwnerActivity(context);
        setTitle(R.string.autofill_title);
        this.item = item;
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_autofill_mode);
        // Stretches the window to the full screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button autofillSubmit = (Button) findViewById(R.id.autofillSubmitButton);
        autofillSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutofillDialog.this.dismiss();
                // checkBox is read at click time; it is assigned at the end of onCreate, before
                // the dialog can receive clicks.
                if (checkBox.isChecked()) {
                    // The mode is only queued when the box is ticked; the link is opened in the
                    // next step either way.
                    AppController.getInstance().enqueue(new PropertySetTask(item,LoginAidMode.AUTOFILLANDSUBMIT, Platform.ANDROID), null);
                }
                // true here pairs with AUTOFILLANDSUBMIT; the autofill-only button passes false.
                WebLinkHandler.openInWebBrowser(value, true);
            }
        });
        Button autofill = (Button) findViewById(R.id.autofillButton);
        autofill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutofillDialog.this.dismiss();
                if (checkBox.isChecked()) {
                    AppController.getInstance().enqueue(new PropertySetTask(item,LoginAidMode.AUTOFILL, Platform.ANDROID), null);
                }
                WebLinkHandler.openInWebBrowser(value, false);
            }
        });
        Button cancel = (Button) findViewById(R.id.openWithoutAutofill);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutofillDialog.this.dismiss();
                if (checkBox.isChecked()) {
                    AppController.getInstance().enqueue(new PropertySetTask(item,LoginAidMode.NONE, Platform.ANDROID), null);
                }
                // Without autofill, the link opens in the external browser, as for
                // LoginAidMode.NONE.
                AppController.getInstance().getNavigator().openInExternalBrowser(value);
            }
        });

        // Looked up last, since the listeners above only dereference it when clicked.
        checkBox = (CheckBox) findViewById(R.id.rememberChoice);
    }
}

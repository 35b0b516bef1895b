/*
 * Shows a message in a plain dialog with three buttons, and reports two of them to the
 * DialogListener given at construction. The copy button calls onDialogShown and leaves the dialog
 * open. The launch button calls onDialogDismissed and then closes the dialog. Cancel only closes
 * it.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fensalix.bfolders.android.ResourceIds;

public class ActionDialog extends Dialog {

    private String title;
    private String message;
    private DialogListener listener;

    public ActionDialog(Context context, String title, String message, DialogListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.MenuIds.actionDialog);
        // This runs after setContentView, so the window spans the full screen width while its
        // height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button copyButton = (Button) findViewById(ResourceIds.IdIds.copyButton);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener(ActionDialog.this).onDialogShown(ActionDialog.this);
            }
        });
        Button launchButton = (Button) findViewById(ResourceIds.IdIds.launchButton);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before dismiss runs, so the dialog is still showing when
                // the callback runs.
                getListener(ActionDialog.this).onDialogDismissed(ActionDialog.this);
                dismiss();
            }
        });
        Button cancelButton = (Button) findViewById(ResourceIds.IdIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This view gets the message, not the title; the title went to the window in the
        // constructor.
        TextView titleText = (TextView) findViewById(ResourceIds.IdIds.messageText);
        titleText.setText(message);
    }

    static DialogListener getListener(ActionDialog _this) {
        return _this.listener;
    }
}

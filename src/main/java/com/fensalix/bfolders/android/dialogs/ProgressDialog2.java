package com.fensalix.bfolders.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensalix.bfolders.android.R;

/**
 * Untitled progress dialog with a 0 to 100 bar and a message line.
 */
public class ProgressDialog2 extends Dialog
{
    /** the progress bar */
    private ProgressBar progressBar;
    /** the message label */
    private TextView messageView;

    /**
     * True, if this progress bar is busy.
     */
    private boolean busy = false;

    public ProgressDialog2(Context context) {
        super(context);
    }

    /**
     * Checks, if this progress bar is busy.
     *
     * @return true, if busy
     */
    public boolean getBusy()
    {
        return busy;
    }

    /**
     * Sets the busy state of this component.
     *
     * @param busy the busy state
     */
    public void setBusy(boolean busy)
    {
        // check for an update
        if(this.busy == busy)
            return;

        // set the new state
        this.busy = busy;
    }

    /**
     * Sets the message.
     *
     * @param message the message
     */
    public void setMessage(String message)
    {
        // Only works after onCreate has bound the views; before the dialog is created, messageView
        // is null.
        messageView.setText(message);
    }

    public void setProgress(int value)
    {
        // The value is a percentage because the bar maximum is 100, so 50 fills half the bar.
        progressBar.setProgress(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate and setContentView, because window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modal_progress);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);

        messageView = (TextView) findViewById(R.id.progressMessage);

        // Fixed width of 250 pixels; the height follows the content.
        getWindow().setLayout(250, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}

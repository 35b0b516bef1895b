/*
 * Hosts a NumpadView in a dialog without a title, and applies its key presses to the Editable
 * passed to showFor. A backspace character removes the last character, a newline closes the
 * dialog, and any other character is appended. Open it with showFor rather than show, because
 * target stays null until showFor sets it.
 */
package com.fensalix.bfolders.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.Window;
import android.view.WindowManager;

import com.fensalix.bfolders.android.NumpadView;

public class NumpadDialog extends Dialog {

    private NumpadView numpad;
    Editable target;

    public void showFor(Editable editText) {
        target = editText;
        show();
    }

    public class NumpadKeyListener implements NumpadView.NumpadListener {
        @Override
        public void onKeyPressed(NumpadView.NumpadKey key) {
            char ch = key.getChar();
            if( ch == '\b' ) {
                // On empty text, backspace does nothing, so delete is never given a range outside
                // the text.
                if( target.length() > 0 ) {
                    target.delete(target.length()-1, target.length());
                }
            } else if( ch == '\n' ) {
                dismiss();
            } else {
                target.append(ch);
            }
        }
    }

    public NumpadDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        numpad = new NumpadView(getContext());
        numpad.setNumpadListener(new NumpadKeyListener());
        setContentView(numpad);
    }
}

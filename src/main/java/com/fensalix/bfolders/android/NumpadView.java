package com.fensalix.bfolders.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A phone-style keypad: the digits, backspace and enter. Each press goes to the NumpadListener as
 * a NumpadKey whose character is the digit, '\b' for backspace or '\n' for enter.
 */
public class NumpadView extends LinearLayout {

	public enum NumpadKey {
		KEY_1('1', "1"), KEY_2('2', "2"), KEY_3('3', "3"),
		KEY_4('4', "4"), KEY_5('5', "5"), KEY_6('6', "6"),
		KEY_7('7', "7"), KEY_8('8', "8"), KEY_9('9', "9"),
		BACKSPACE('\b', "\u232B"), KEY_0('0', "0"), ENTER('\n', "OK");

		private final char ch;
		private final String label;

		NumpadKey(char ch, String label) {
			this.ch = ch;
			this.label = label;
		}

		public char getChar() {
			return ch;
		}

		public String getLabel() {
			return label;
		}
	}

	public interface NumpadListener {
		void onKeyPressed(NumpadKey key);
	}

	private NumpadListener listener;

	public NumpadView(Context context) {
		super(context);
		addKeys();
	}

	public NumpadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addKeys();
	}

	public void setNumpadListener(NumpadListener listener) {
		this.listener = listener;
	}

	/**
	 * Four rows of three keys, in the order of NumpadKey.
	 */
	private void addKeys() {
		setOrientation(VERTICAL);
		NumpadKey[] keys = NumpadKey.values();
		LinearLayout row = null;
		for (int i = 0; i < keys.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final NumpadKey key = keys[i];
			Button button = new Button(getContext());
			button.setText(key.getLabel());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A press before a listener is set does nothing.
					if (listener != null) {
						listener.onKeyPressed(key);
					}
				}
			});
			row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}

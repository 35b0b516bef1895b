/*
 * Forwards Log.IProvider calls to android.util.Log under the one tag given at construction. error
 * renders the throwable's stack trace into an in-memory string so that message and trace go out as
 * a single error entry.
 */
package com.fensalix.bfolders.android;

import com.fensalix.db.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implements Android specific logging
 */
public class AndroidLogProvider implements Log.IProvider {

	private final String tag;

	public AndroidLogProvider(String tag) {
		this.tag = tag;
	}

	@Override
	public void debug(String message) {
		android.util.Log.d(tag, message);
	}
	
	@Override
	public void error(String message, Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			// t must not be null, because printStackTrace is called on it before anything is
			// logged.
			t.printStackTrace(pw);
			pw.flush();
			android.util.Log.e(tag, message+" "+sw.toString());
		} finally {
			pw.close();
			try {
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void info(String message) {
		android.util.Log.i(tag, message);
	}

	@Override
	public void warning(String message) {
		android.util.Log.w(tag, message);
	}
	
}

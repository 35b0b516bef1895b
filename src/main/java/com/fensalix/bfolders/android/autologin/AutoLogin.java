package com.fensalix.bfolders.android.autologin;

import com.fensalix.bfolders.app.LoginAidMode;
import com.fensalix.bfolders.base.ItemFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLogin {
	/**
	 * The script_mpl.js source is prepended unchanged, and every occurrence of each placeholder in
	 * script.js is replaced in a single pass over uuuu, pppp, aaaa, so inserted values are not
	 * scanned again. A read failure is rethrown as an
	 * Error.
	 */
	public static String buildScript(CharSequence ui, CharSequence pp, boolean autoSubmit){
		InputStream is = AutoLogin.class.getResourceAsStream("script_mpl.js");
		String mplSrc;
		try {
			mplSrc = ItemFormatter.readText(is);
		} catch (IOException e1) {
			throw new Error(e1);
		}
		is = AutoLogin.class.getResourceAsStream("script.js");
		String src;
		try {
			src = ItemFormatter.readText(is);
		} catch (IOException e1) {
			throw new Error(e1);
		}
		return mplSrc + 
				fillPlaceholders(src, jsStringContent(ui), jsStringContent(pp),
						autoSubmit ? LoginAidMode.AUTOFILLANDSUBMIT.getKey() : LoginAidMode.AUTOFILL.getKey());
		
		
	}

	private static String fillPlaceholders(String src, String u, String p, String a) {
		Matcher m = Pattern.compile("uuuu|pppp|aaaa").matcher(src);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String g = m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(g.equals("uuuu") ? u : g.equals("pppp") ? p : a));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String jsStringContent(CharSequence s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// '%' is escaped too: the script runs from a javascript: URL, which is percent-decoded.
			if (c == '\\' || c == '\'' || c == '"' || c == '`' || c < 0x20 || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == '%' || c == 0x7f || c == 0x2028 || c == 0x2029) {
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

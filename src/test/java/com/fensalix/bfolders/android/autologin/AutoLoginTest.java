package com.fensalix.bfolders.android.autologin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalix.bfolders.messages.CMsg;

import org.junit.BeforeClass;
import org.junit.Test;

public class AutoLoginTest {

	@BeforeClass
	public static void loadMessages() {
		CMsg.initialize();
	}

	@Test
	public void scriptCarriesEscapedCredentialsAndMode() {
		String script = AutoLogin.buildScript("me", "50%off'", true);
		// the helper library comes first, then the call with the filled placeholders
		assertTrue(script.contains("bfoldersLogin"));
		// '%' would be percent-decoded by the javascript: URL, the quote would end the string
		assertTrue(script.contains("fill('me', '50\\u0025off\\u0027', 'S')"));
		assertFalse(script.contains("pppp"));
		assertTrue(AutoLogin.buildScript("me", "pw", false).contains("'F')"));
	}
}

/*
 * Checks that BaseController.getErrorMessage builds its text from the message table, which
 * CMsg.initialize loads once before the tests run. One case fills a pattern with the exception's
 * message; the other appends the locking reason.
 */
package com.fensalix.bfolders.messages;

import static org.junit.Assert.assertEquals;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.db.LockingReason;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.SyncLogicException;

import org.junit.BeforeClass;
import org.junit.Test;

public class CMsgTest {

	@BeforeClass
	public static void loadMessages() {
		CMsg.initialize();
	}

	@Test
	public void messageWithArgument() {
		// the key's text is a format pattern that the caller fills with the exception's message
		assertEquals("Cannot synchronize: replica ids differ",
				BaseController.getErrorMessage(new SyncLogicException("replica ids differ")));
	}

	@Test
	public void messageWithAppendedReason() {
		// The exception's own message is empty, so the whole text comes from the table and the
		// dialog-open reason.
		assertEquals("The command cannot be run now: a dialog is open.", BaseController.getErrorMessage(
				new DatabaseLockedException("", LockingReason.UI_DIALOG_OPEN, LockingReason.USER_COMMAND)));
	}
}

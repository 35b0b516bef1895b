/*
 * Notification identifiers; PHONEY holds ordinal 0, so LOGIN_NOTIFICATION_ID has ordinal 1.
 */
package com.fensalix.bfolders.android;

public enum NotificationId
{
	PHONEY,
	
	// Notifications:
	LOGIN_NOTIFICATION_ID,

}

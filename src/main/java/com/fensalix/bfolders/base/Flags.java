/*
 * Holds the property name used for the locally logged-in flag.
 */
package com.fensalix.bfolders.base;

public class Flags
{
	public static final String LOGGED_IN_LOCALLY="loggedInLocally";
}

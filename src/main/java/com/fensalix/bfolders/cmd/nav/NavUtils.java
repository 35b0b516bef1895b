/*
 * Empty final utility class with no members.
 */
package com.fensalix.bfolders.cmd.nav;

public final class NavUtils {
}

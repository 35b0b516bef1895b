/*
 * Holds no members; it is final so it cannot be extended.
 */
package com.fensalix.bfolders.cmd.nav;

public final class NavConstants {
}

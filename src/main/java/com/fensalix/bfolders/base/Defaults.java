/*
 * A final class with no members of its own.
 */
package com.fensalix.bfolders.base;

public final class Defaults {
}

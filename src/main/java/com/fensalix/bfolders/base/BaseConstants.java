/*
 * A final class with no members, so it holds nothing.
 */
package com.fensalix.bfolders.base;

public final class BaseConstants {

}

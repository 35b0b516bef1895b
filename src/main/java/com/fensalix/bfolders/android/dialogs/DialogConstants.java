/*
 * An empty final class with no members.
 */
package com.fensalix.bfolders.android.dialogs;

public final class DialogConstants
{
}

/*
 * Lets SettingsActivity ask any attached fragment to rebuild what it displays after a dialog
 * closes.
 */
package com.fensalix.bfolders.android.settings;

public interface Refreshable {
    void refresh();
}

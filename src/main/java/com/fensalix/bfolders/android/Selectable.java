/*
 * Lets a view or row report whether it is currently selected, through one query.
 */
package com.fensalix.bfolders.android;

public interface Selectable {
  boolean isSelected();
}

/*
 * Declares how a screen holds its current action mode, clears its selection and fills the action
 * menu through a MenuActionBinder.
 */
package com.fensalix.bfolders.android;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import com.fensalix.xwork.MenuActionBinder;

public interface SelectionController {
  public void setActionMode(ActionMode actionMode);
  public ActionMode getActionMode();
  public void dismissSelection();
  void prepareActionMenu(MenuInflater inflater, ActionMode mode, Menu menu, MenuActionBinder binder);
}

/*
 * Declares the callbacks a screen implements so that shared menu code can build its action-mode
 * and options menus through a MenuActionBinder, close a menu and receive the support action bar.
 */
package com.fensalix.bfolders.android;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import com.fensalix.xwork.MenuActionBinder;

public interface ActionMenuCallback {
  void prepareActionMenu(MenuInflater inflater, ActionMode mode, Menu menu, MenuActionBinder binder);
  void dismissMenu();
  void createOptionsMenu(MenuInflater inflater, Menu menu, MenuActionBinder binder);
  void setSupportActionBar(androidx.appcompat.app.ActionBar toolbar);
}

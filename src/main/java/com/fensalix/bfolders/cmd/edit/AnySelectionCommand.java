/*
 * Base for commands that need only a navigation location: its filter accepts any non-null
 * navigation state and checks nothing about the selection, the data view or edit mode.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;

public abstract class AnySelectionCommand extends NavigationAwareOperation {

  @Override
  protected OperationDescriptor createFilter() {
    return new AbstractNavigationFilter() {
      @Override
      public boolean accepts(NavigationState navState) {
        if (navState == null)
          return false;

        return true;
      }
    };
  }

}

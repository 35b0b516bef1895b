/*
 * Copies the current folder to the clipboard by queueing a CopyFormsOp on the controller; the
 * command is offered whenever a location exists outside edit mode.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class CopyCommand extends NavigationAwareOperation {

  @Override
  public void execute(ValueHolder context) throws ActionException {
    try {
      // The op captures the current location here, when the command runs, and not when the queue
      // later executes it.
      controller.enqueue(new CopyFormsOp(controller), null);
    } catch (Exception e) {
      controller.handleError( e);
    }
  }

  @Override
  protected OperationDescriptor createFilter() {
    return new AbstractNavigationFilter() {
      @Override
      public boolean accepts(NavigationState navState) {
        return (navState != null && !navState.isEditMode());
      }

    };
  }
}

/*
 * Queues a CopyItemsOp that copies the selected items to the clipboard; offered only with a
 * non-null location, a non-null selection and no edit mode.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ShareCommand extends NavigationAwareOperation {

  @Override
  public void execute(ValueHolder context) throws ActionException {
    try {
      // Errors while capturing the location or queueing are passed to handleError instead of
      // leaving execute.
      controller.enqueue(new CopyItemsOp(controller), null);
    } catch (Exception e) {
      controller.handleError( e);
    }
  }

  @Override
  protected OperationDescriptor createFilter() {
    return new AbstractNavigationFilter() {
      @Override
      public boolean accepts(NavigationState navState) {
        if (navState == null || navState.getSelection() == null || navState.isEditMode())
          return false;

        return true;
      }

    };
  }

}

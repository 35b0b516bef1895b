/*
 * Undoes the held history entry. execute defers work and then queues a progress task that calls
 * the store's sync with that entry and the task's monitor. Availability comes from hasItem and the
 * label from find on the same entry. The shared listener calls performStep and notifyChanged on
 * store events.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationMenuInfo;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.Operation;
import com.fensalix.xwork.ProgressTask2;
import com.fensalix.xwork.ValueHolder;

import java.lang.reflect.InvocationTargetException;

public class UndoCommand extends UndoRedoCommand {

  @Override
  public void execute(ValueHolder context) throws ActionException {
    // The store call runs later as a queued progress task, so execute returns before any undo
    // happens.
    BaseController.getInstance().postDelayed( new Runnable() {
      @Override
      public void run() {
        BaseController.getInstance().enqueue( new ProgressTask2() {
          @Override
          public void run2(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
            try {
              controller.getStore().sync(getHistory(), progress, null);
            } catch (ActionException e) {
              controller.handleError( e);
            }
          }
        }, null);
      }
    } );

  }

  @Override
  protected OperationDescriptor createFilter() {
    return new OperationDescriptor() {
      @Override
      public void fillInfo(OperationMenuInfo info) {
        info.refreshed = true;
      }

      @Override
      public boolean evaluate(OperationStatus status) {
        // Enabled only while status.checked is false and the store has the entry.
        return (status.checked == false && UndoCommand.this.canPerform());
      }
    };
  }

  @Override
  public void performStep() {
    // Passes true, false as the second and third flags, the reverse of RedoCommand's call.
    controller.getStore().update(null, true, false, false);
  }

  @Override
  public String getMessageKey() {
    return CMsg.lookup("undoHandler.undo");
  }

  @Override
  public Operation getSelection() {
    return controller.getStore().find(history);
  }

  @Override
  public boolean canPerform() {
    return controller.getStore().hasItem(history);
  }

  @Override
  public void notifyChanged() {
    // The id string tells listeners of onValueChanged which command's state changed.
    BaseController.getInstance().onValueChanged(this, "com.fensalix.bfolders.undo");
  }
}

/*
 * Lowers the zoom level by one step by deferring a DECREASE_SIZE FontSizeAction onto the UI
 * thread; its filter accepts any non-null location.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DisplaySettings.SizeChange;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class DecreaseSizeCommand extends AnySelectionCommand {

  @Override
  public void execute(ValueHolder context) throws ActionException {
    // Deferred with postDelayed. Any failure inside the task is reported through handleError.
    BaseController.getInstance().postDelayed( new Runnable() {
      @Override
      public void run() {
        try {
          // At LEVEL_0 the action changes nothing, so repeated decreases stop at the bottom level.
          controller.runOnUiThread( new FontSizeAction( SizeChange.DECREASE_SIZE ) );
        } catch (Exception e) {
          controller.handleError( e );
        }
      }
    } );
  }

}

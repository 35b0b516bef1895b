/*
 * Common base for undo and redo. Each instance registers a HistoryListener with the store, moves
 * store events onto the UI thread and maps their types to performStep and notifyChanged. The same
 * UI-thread path feeds addStateListener, which labels a callback from the subclass's message
 * pattern and the label of its current operation.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.xwork.Callback;
import com.fensalix.xwork.Entry;
import com.fensalix.xwork.Event;
import com.fensalix.xwork.EventListener2;
import com.fensalix.xwork.ItemStateSource;
import com.fensalix.xwork.Operation;

public abstract class UndoRedoCommand extends NavigationAwareOperation implements ItemStateSource {

  protected Entry history;
  /**
   * Field initializers run before the constructor body, so this is non-null when it is registered
   * with the store.
   */
  protected EventListener2 listener = new HistoryListener();

  public class HistoryListener implements EventListener2 {
    @Override
    public void onEvent(final Event event) {
      // Events are handled through runOnUiThread rather than on the notifying thread.
      controller.runOnUiThread( new Runnable() {
        @Override
        public void run() {
          forwardEvent(UndoRedoCommand.this, event);
        }
      } );
    }
  }

  public UndoRedoCommand() {
    controller.getStore().addListener( listener );
  }

  static void forwardEvent(final UndoRedoCommand src, Event event) {
    src.handleEvent(event);
  }

  /**
   * Types 5, 6, 8, 9 and 10 only refresh state; type 7 runs the subclass step first and then
   * refreshes; other types are ignored.
   */
  private void handleEvent(Event event) {
    switch (event.getType()) {
    case 5:
    case 8:
    case 9:
    case 10:
      notifyChanged();
      break;
    case 6:
      notifyChanged();
      break;
    case 7:
      performStep();
      notifyChanged();
      break;
    }
  }

  public abstract void performStep();

  public abstract String getMessageKey();
  public abstract Operation getSelection();
  public abstract boolean canPerform();
  public abstract void notifyChanged();

  @Override
  public void addStateListener(final Callback callback) {
    BaseController.getInstance().runOnUiThread( new Runnable() {
      @Override
      public void run() {
        Operation stmt = getSelection();

        String title = "";

        // Without an entry the store can perform, the pattern gets an empty title; a null key sets
        // no label.
        if (stmt != null && canPerform()) {
          title += stmt.getLabel();
        }

        String key = getMessageKey();
        if (key != null) {
          callback.setLabel(String.format( key, title ) );
        }
      }
    });
  }

  /**
   * @return the history
   */
  public Entry getHistory() {
    return history;
  }

  /**
   * @param history
   *          the history to set
   */
  public void setHistory(Entry history) {
    this.history = history;
    notifyChanged();
  }


}

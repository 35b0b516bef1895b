/*
 * Steps the zoom level stored in SyncManager's share path up, down or back to LEVEL_0, and keeps
 * it between LEVEL_0 and LEVEL_5.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.DisplaySettings.SizeChange;
import com.fensalix.bfolders.base.DisplaySettings.ZoomLevel;
import com.fensalix.bfolders.base.SyncManager;

public class FontSizeAction implements Runnable {

  private SizeChange action;
  private SyncManager app;

  public FontSizeAction(SizeChange action) {
    this.action = action;
    this.app = SyncManager.getInstance();
  }

  /**
   * Stores the level as its decimal text, between the sync and connect calls.
   */
  private void applyLevel(int level) {
    app.sync();
    app.setSharePath(String.valueOf( level ) );
    app.connect();
  }

  private void decreaseLevel() {
    int level = ZoomLevel.fromLabel( app.getSharePath() ).index();

    // Example: an index one above LEVEL_0 drops to LEVEL_0; at LEVEL_0 itself nothing is written.
    if (level > ZoomLevel.LEVEL_0.index()) {
      applyLevel( level - 1 );
    }
  }

  private void increaseLevel() {
    int level = ZoomLevel.fromLabel( app.getSharePath() ).index();

    if (level < ZoomLevel.LEVEL_5.index()) {
      applyLevel( level + 1 );
    }

  }

  private void resetLevel() {
    int level = ZoomLevel.fromLabel( app.getSharePath() ).index();

    if ( level != ZoomLevel.LEVEL_0.index()) {
      applyLevel( ZoomLevel.LEVEL_0.index() );
    }
  }

  @Override
  public void run() {
    // Each call reads the current level afresh, so two queued increases raise it by two steps.
    switch(action) {
    case INCREASE_SIZE:
      increaseLevel();
      break;
    case DECREASE_SIZE:
      decreaseLevel();
      break;
    case USE_DEFAULT_SIZE:
      resetLevel();
      break; 
    }

  }

}

/*
 * Shared base for ExpandCommand and CollapseCommand: its filter and setExpanded apply the same
 * isActionable test, and setExpanded starts one SetFolderCollapsedJob per selected item.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.bfolders.base.op.NavigationAwareOperation;
import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.event.SetFolderCollapsedJob;
import com.fensalix.bfolders.nav.AbstractNavigationFilter;
import com.fensalix.bfolders.nav.NavigationState;

abstract class FolderSelectionCommand extends NavigationAwareOperation {

  @Override
  protected OperationDescriptor createFilter() {
    return new AbstractNavigationFilter() {
      @Override
      public boolean accepts(NavigationState navState) {
        return isActionable(navState);
      }
    };
  }

  protected void setExpanded(boolean expanded) {
    NavigationState navState = controller.getNavigation().currentLocation();

    // The test is repeated against the location read at call time, so a stale enabled state does
    // nothing.
    if (!isActionable(navState)) return;

    // The expanded state is stored as each folder's collapsed flag.
    for (Object item : navState.getSelection())
      new SetFolderCollapsedJob(item, !expanded, controller).resetProgress();
  }

  /**
   * Needs a non-null state, a tree view, a non-null selection and no edit mode; an empty selection
   * passes but leaves nothing to change.
   */
  protected boolean isActionable(NavigationState navState) {
    if (navState == null)
      return false;

    if (!navState.getDataView().isTree())
      return false;

    if (navState.getSelection() == null)
      return false;

    if (navState.isEditMode())
      return false;

    return true;
  }

}

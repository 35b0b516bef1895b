/*
 * Expands every selected folder in a tree view by passing true to the inherited setExpanded.
 */
package com.fensalix.bfolders.cmd.edit;

import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.ValueHolder;

public class ExpandCommand extends FolderSelectionCommand {

  @Override
  public void execute(ValueHolder context) throws ActionException {
    setExpanded(true);
  }

}

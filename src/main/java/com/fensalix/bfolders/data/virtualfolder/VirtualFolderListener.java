/*
 * Declares the callbacks a folder invokes for structure changes and content changes, such as
 * renames.
 */
package com.fensalix.bfolders.data.virtualfolder;

import java.util.EventObject;

public interface VirtualFolderListener
{
  public abstract void onStructureChanged(EventObject folderEvent);

  public abstract void onContentChanged(EventObject folderEvent);
}

/*
 * Collects virtual folders and relays their structure and content events to its own listeners
 * through one shared listener attached to each added folder. A subscriber therefore does not need
 * to track folders one by one. It also holds static identifiers for the Today, no-context and
 * search groups, plus shared search and agenda folder instances.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.UniqueID;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public final class VirtualFolderRegistry
{
  private List<VirtualFolderListener> listeners = new ArrayList<VirtualFolderListener>();
  private List<VirtualFolder> folders = new ArrayList<VirtualFolder>();

  public void addListener(VirtualFolderListener listener)
  {
    // Duplicate listeners are ignored.
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void addFolder(VirtualFolder folder)
  {
    // The folder list accepts duplicates, but folder.addListener ignores the repeated shared
    // listener, so a folder's events are still relayed once.
    folders.add(folder);

    folder.addListener(folderListener);
  }

  private VirtualFolderListener folderListener = new VirtualFolderListener()
  {
    @Override
    public void onContentChanged(EventObject folderEvent)
    {
      VirtualFolderRegistry.this.onContentChanged(folderEvent);
    }

    @Override
    public void onStructureChanged(EventObject folderEvent)
    {
      VirtualFolderRegistry.this.onStructureChanged(folderEvent);
    }
  };

  protected void onStructureChanged(EventObject folderEvent)
  {
    for (VirtualFolderListener listener : listeners)
    {
      listener.onStructureChanged(folderEvent);
    }
  }

  protected void onContentChanged(EventObject folderEvent)
  {
    for (VirtualFolderListener listener : listeners)
    {
      listener.onContentChanged(folderEvent);
    }
  }

  public void removeListener(VirtualFolderListener folderListener)
  {
    listeners.remove(folderListener);
  }

  /**
   * Keys for the Today and no-context agenda groups, matched by key when fresh agenda folders are
   * merged into the live ones.
   */
  public static final UniqueID TODAY_ID = UniqueID.createNewUUID();

  public static final UniqueID NO_CONTEXT_ID = UniqueID.createNewUUID();

  public static final UniqueID SEARCH_ID = UniqueID.createNewUUID();

  /**
   * Starts with an empty name and no comparator.
   */
  public static KeyedVirtualFolder searchFolder = new KeyedVirtualFolder(SEARCH_ID, "", ItemKind.SEARCH_VIRTUAL_FOLDER, null);

  public static CompositeVirtualFolder agendaFolder = new CompositeVirtualFolder(CMsg.lookup("agendaVirtualFolder.agenda"),
                                                                                 ItemKind.AGENDA_VIRTUAL_FOLDER);
}

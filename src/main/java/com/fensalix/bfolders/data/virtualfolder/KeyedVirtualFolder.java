/*
 * Gives a virtual folder an identity key used for equality, and adds item operations that wrap
 * bulk changes in a batch so listeners hear one structure change per bulk update.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.db.UniqueID;

import java.util.Comparator;

public class KeyedVirtualFolder extends VirtualFolder
{
  private final UniqueID key;

  public KeyedVirtualFolder(UniqueID key, String name, ItemKind type, Comparator<Object> comp)
  {
    super(name, type, comp);
    this.key = key;
  }

  public void addItem(Object child)
  {
    items.add(child);
    structureChangedOrDefer();
  }

  public void addItems(Iterable<Object> iterable)
  {
    beginBatch();
    try
    {
      for (Object obj : iterable)
      {
        addItem(obj);
      }
    }
    finally
    {
      endBatch();
    }
  }

  public void copyFrom(VirtualFolder folder)
  {
    setName(folder.getName());
    // The name is set outside the batch, so a rename notifies immediately, while the whole item
    // swap is reported once at endBatch.
    replaceItems(folder);
  }

  public UniqueID getKey()
  {
    return key;
  }

  public void replaceItems(Iterable<Object> iterable)
  {
    beginBatch();
    try
    {
      clear();
      for (Object obj : iterable)
      {
        addItem(obj);
      }
    }
    finally
    {
      endBatch();
    }
  }

  public void clear()
  {
    if (items.size() == 0)
    {
      return;
    }

    // Unlike the composite version, removed items are not disposed.
    items.clear();
    structureChangedOrDefer();
  }
  
  /**
   * Two keyed folders are equal when their keys match, or when both keys are null, whatever their
   * names or items.
   */
  public boolean equals(Object that)
  {
    if (that instanceof KeyedVirtualFolder)
    {
      KeyedVirtualFolder other = (KeyedVirtualFolder) that;
      if (key == null)
      {
        return other.key == null;
      }
      else
      {
        return key.equals(other.key);
      }
    }
    
    return false;
  }

  public int hashCode()
  {
    return key == null ? 0 : key.hashCode();
  }
}

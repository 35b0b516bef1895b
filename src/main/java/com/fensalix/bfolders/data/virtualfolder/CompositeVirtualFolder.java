/*
 * Holds child virtual folders under one parent. It sets each child's parent field on add and
 * clears it on removal through its iterator, so structure events from children bubble up to it.
 * Every add or removal fires a structure change, or defers it while batching.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.forms.ItemKind;

import java.util.Iterator;

public class CompositeVirtualFolder extends VirtualFolder
{
  /**
   * Composite folders are created with no comparator.
   */
  public CompositeVirtualFolder(String textUpdated, ItemKind agendaFolder)
  {
    super(textUpdated, agendaFolder, null);
  }

  @Override
  public Iterator<Object> iterator()
  {
    return new CompositeIterator();
  }

  private class CompositeIterator implements Iterator<Object>
  {
    private Iterator<Object> delegate = items.iterator();
    private Object current;

    @Override
    public boolean hasNext()
    {
      return delegate.hasNext();
    }

    @Override
    public Object next()
    {
      current = delegate.next();
      return current;
    }

    @Override
    public void remove()
    {
      // Clearing the parent lets the removed child be attached again through addChild, which
      // rejects folders that already have a parent.
      delegate.remove();
      if (current instanceof VirtualFolder)
      {
        ((VirtualFolder) current).parent = null;
      }
      structureChangedOrDefer();
    }
  }

  public void addChild(VirtualFolder folder)
  {
    if (folder.parent != null)
    {
      throw new AssertionError("reparenting not supported");
    }
    folder.parent = this;
    items.add(folder);
    structureChangedOrDefer();
  }

  public void clear()
  {
    if (items.size() == 0)
    {
      return;
    }

    for (Object item : items)
    {
      ((VirtualFolder) item).dispose();
    }
    items.clear();
    structureChangedOrDefer();
  }
}

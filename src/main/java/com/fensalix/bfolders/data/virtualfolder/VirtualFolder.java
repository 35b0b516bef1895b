/*
 * Base class for an observable folder of items with a name, kind, optional comparator and parent
 * link. Membership changes raise structure events and renames raise content events. Between
 * beginBatch and the matching endBatch these only set pending flags, and the outermost endBatch
 * fires at most one structure event followed by at most one content event. Structure events climb
 * the whole parent chain, while content events reach only this folder's listeners and its direct
 * parent's.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.forms.ItemKind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public abstract class VirtualFolder implements Iterable<Object>
{
  protected VirtualFolder parent;
  private boolean disposed;

  /**
   * Nesting count of open batches; events fire only when it returns to zero. Example: two
   * beginBatch calls, three adds and then two endBatch calls give a single structure event, on the
   * second endBatch.
   */
  private int batchDepth;
  private boolean structurePending;
  private boolean contentPending;

  private List<VirtualFolderListener> listeners = new ArrayList<VirtualFolderListener>(0);
  protected List<Object> items = new ArrayList<Object>();

  private String name;
  private final Comparator<Object> comparator;
  private ItemKind type;

  @Override
  public Iterator<Object> iterator()
  {
    return new VirtualFolderIterator();
  }

  public void addListener(VirtualFolderListener listener)
  {
    // Duplicate listeners are ignored, so each listener hears an event once per folder.
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void beginBatch()
  {
    batchDepth++;
  }

  public void dispose()
  {
    // Only toString and isDisposed read this flag.
    disposed = true;
  }

  private boolean isBatching()
  {
    return batchDepth > 0;
  }

  public void endBatch()
  {
    if (batchDepth == 0)
    {
      // An endBatch without a matching beginBatch is rejected.
      throw new IllegalStateException();
    }

    batchDepth--;
    if (!isBatching())
    {
      if (structurePending)
      {
        structurePending = false;
        fireStructureChanged();
      }
      if (contentPending)
      {
        contentPending = false;
        fireContentChanged();
      }
    }
  }

  protected void fireContentChanged()
  {
    EventObject folderEvent = new EventObject(this);

    notifyContentListeners(folderEvent);
    if (parent != null)
    {
      parent.notifyContentListeners(folderEvent);
    }
  }

  public void notifyContentListeners(EventObject folderEvent)
  {
    for (VirtualFolderListener listener : listeners)
    {
      listener.onContentChanged(folderEvent);
    }
  }

  private void fireContentOrDefer()
  {
    if (isBatching())
    {
      contentPending = true;
    }
    else
    {
      fireContentChanged();
    }
  }

  protected void fireStructureChanged()
  {
    notifyStructureListeners(new EventObject(this));
  }

  public void notifyStructureListeners(EventObject folderEvent)
  {
    for (VirtualFolderListener listener : listeners)
    {
      listener.onStructureChanged(folderEvent);
    }

    if (parent != null)
    {
      // Recursion passes the same event object, whose source is the folder that changed, to every
      // ancestor.
      parent.notifyStructureListeners(folderEvent);
    }
  }

  public VirtualFolder(String name, ItemKind type, Comparator<Object> comp)
  {
    this.name = name;
    this.type = type;
    this.comparator = comp;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    if (name == null)
    {
      throw new IllegalArgumentException();
    }

    // An unchanged name fires nothing.
    if (!this.name.equals(name))
    {
      this.name = name;
      fireContentOrDefer();
    }
  }

  public VirtualFolder getParent()
  {
    return parent;
  }

  public boolean isDisposed()
  {
    return disposed;
  }

  protected void structureChangedOrDefer()
  {
    if (isBatching())
    {
      structurePending = true;
    }
    else
    {
      fireStructureChanged();
    }
  }

  public void removeListener(VirtualFolderListener folderListener)
  {
    listeners.remove(folderListener);
  }

  private class VirtualFolderIterator implements Iterator<Object>
  {
    private Iterator<Object> delegate = items.iterator();

    @Override
    public boolean hasNext()
    {
      return delegate.hasNext();
    }

    @Override
    public Object next()
    {
      return delegate.next();
    }

    @Override
    public void remove()
    {
      delegate.remove();
      // Removing through an iterator counts as a structure change, deferred if a batch is open.
      structureChangedOrDefer();
    }
  }

  public String toString()
  {
    if (disposed)
    {
      return "disposed";
    }
    else
    {
      return name + " (" + items.size() + ")";
    }
  }

  public int size()
  {
    return items.size();
  }

  /**
   * Returns a separate list, so callers can iterate it while the folder changes.
   */
  public List<Object> copyItems()
  {
    return new ArrayList<Object>(items);
  }

  public Comparator<Object> getComparator()
  {
    return comparator;
  }

  public ItemKind getType()
  {
    return type;
  }
}

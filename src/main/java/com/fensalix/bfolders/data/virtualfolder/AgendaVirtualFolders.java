/*
 * Keeps the agenda composite folder in step with the database. A navigation listener restarts a
 * background job whenever the agenda data view is entered. Inside a read transaction, the job
 * builds a due filter, a no-context filter and one filter per task context, and pairs each with a
 * fresh keyed folder by index. ItemFormatter.groupItems fills those folders off the UI thread, and
 * syncGroups then merges them into the agenda composite on the UI thread, matching children by
 * key. refreshMenu detaches the listener and cancels the job, after which this instance no longer
 * reacts to navigation.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.app.DueTaskFilter;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.ItemFilter;
import com.fensalix.bfolders.app.TaskContextFilter;
import com.fensalix.bfolders.app.TaskContextItemType;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.job.RetryingJob;
import com.fensalix.bfolders.base.op.TransactionCallback;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.forms.ItemKind;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationChange;
import com.fensalix.bfolders.nav.NavigationListener;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.bfolders.sorting.ContextComparator;
import com.fensalix.bfolders.sorting.TaskComparator;
import com.fensalix.db.Database;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.IDatabaseListener;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.Refreshable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgendaVirtualFolders implements Refreshable
{
  private final CompositeVirtualFolder agendaFolder;
  private final Database database;
  private final Navigator navigator;

  /**
   * Rejects any null argument with IllegalArgumentException. Field initializers run before this
   * body, so navigationListener and updater already exist when the listener is registered here.
   */
  public AgendaVirtualFolders(CompositeVirtualFolder agendaFolder, Database database, Navigator navigator)
  {
    if (agendaFolder == null || database == null || navigator == null)
    {
      throw new IllegalArgumentException();
    }

    this.agendaFolder = agendaFolder;
    this.database = database;
    this.navigator = navigator;

    navigator.addListener(navigationListener);
  }

  IDatabaseListener databaseListener = new DatabaseListenerAdapter()
  {
  };

  /**
   * Created during field initialization with this as owner, which is safe because the job reads
   * owner only when it runs. The 2000 is passed straight to RetryingJob as its second argument.
   */
  private RetryingJob updater = new AgendaUpdateJob(this, "Agenda updater", 2000);

  private final NavigationListener navigationListener = new NavigationListener()
  {
    @Override
    public void onLocationChanged(NavigationChange change)
    {
      // Only data view or folder changes count. oldview is true when there was no previous
      // location or it was outside the agenda view, and newview is true when the new location is
      // inside it. The job is therefore reset only on entering the agenda view; moving between two
      // locations already in the agenda view leaves it alone.
      if (change.isDataViewChanged() || change.isFolderChanged())
      {
        NavigationState oldState = change.getOldLocation();
        boolean oldview = oldState == null || change.getOldLocation().getDataView() != DataViewRegistry.AGENDA_VIEW;

        NavigationState newState = change.getNewLocation();
        boolean newview = newState != null && change.getNewLocation().getDataView() == DataViewRegistry.AGENDA_VIEW;

        if (newState != null)
        {
          Object folder = newState.getFolder();
          if (folder == getAgendaFolder())
          {
          }
        }

        if (newview && oldview)
        {
          getUpdater().resetProgress();
        }
      }
    }
  };

  @Override
  public void refreshMenu()
  {
    // Undoes the constructor's registration and stops any pending or running update.
    navigator.removeListener(navigationListener);

    updater.cancel();
  }

  /**
   * Two parallel lists: filters.get(i) selects the items that go into folders.get(i), so both must
   * keep the same length and order.
   */
  static class AgendaSnapshot
  {
    List<ItemFilter> filters;
    List<KeyedVirtualFolder> folders;
  }

  static class AgendaUpdateJob extends RetryingJob
  {
    final AgendaVirtualFolders owner;

    /**
     * Keeps the owning instance so the static job can reach the live agenda composite.
     */
    AgendaUpdateJob(final AgendaVirtualFolders owner, String name, long UPDATE_DELAY_MILLIS)
    {
      super(name, UPDATE_DELAY_MILLIS);
      this.owner = owner;
    }

    /*
     * Loads the agenda groups inside a transaction and hands them to the UI thread.
     */
    static class AgendaLoadOperation implements TransactionCallback
    {
      final AgendaUpdateJob job;
      final IProgressMonitor monitor;

      AgendaLoadOperation(final AgendaUpdateJob job, final IProgressMonitor monitor)
      {
        this.job = job;
        this.monitor = monitor;
      }

      @Override
      public void execute(final Transaction tran) throws DataException, InvocationTargetException
      {
        monitor.beginTask(CMsg.lookup("navigator.queryingDatabase"), 0);

        // Build filters and folders
        final AgendaSnapshot snapshot = job.buildSnapshot(tran);

        // We can group the items using the snapshot filters
        List<List<Object>> subLists = ItemFormatter.groupItems(FolderAppInitializer.getFolders(tran),
                                                               snapshot.filters,
                                                               SyncManager.getInstance().getSession(),
                                                               tran);

        // Add the groups of items to the snapshot folders
        for (int i = 0; i < snapshot.folders.size(); i++)
        {
          // Relies on groupItems returning one list per filter in filter order, because subLists
          // is indexed by folder position. With three task contexts that is five lists for five
          // folders. The snapshot folders have no parent and no listeners yet, so filling them
          // here notifies nothing in the live tree.
          snapshot.folders.get(i).addItems(subLists.get(i));
        }

        // Apply the groups on the UI thread
        BaseController.getInstance().runOnUiThread(
            new Runnable()
            {
              @Override
              public void run()
              {
                // The live agenda composite is only changed inside this UI-thread runnable, never
                // on the transaction thread.
                job.syncGroups(snapshot.folders);
              }
            });
      }
    }

    /*
     * This should be called on the UI thread. It updates items in place.
     */
    private void syncGroups(List<KeyedVirtualFolder> folders)
    {
      // Copy over new items
      for (KeyedVirtualFolder folder : folders)
      {
        // Linear search by equals, which for keyed folders compares keys only, so a fresh folder
        // with the same key as a live child counts as the same group and the cast is sound.
        KeyedVirtualFolder existing = null;
        for (Object child : owner.getAgendaFolder())
        {
          if (child.equals(folder))
          {
            existing = (KeyedVirtualFolder) child;
            break;
          }
        }

        // A new key is attached with addChild, which also sets its parent. Otherwise the live
        // child keeps its identity and listeners and only takes the new name and items via
        // copyFrom. New groups are appended after existing children, so they do not follow
        // snapshot order.
        if (existing == null)
        {
          owner.getAgendaFolder().addChild(folder);
        }
        else
        {
          existing.copyFrom(folder);
        }
      }

      // Delete old items
      for (Iterator<Object> it = owner.getAgendaFolder().iterator(); it.hasNext();)
      {
        Object child = it.next();
        boolean found = false;
        for (KeyedVirtualFolder folder : folders)
        {
          if (child.equals(folder))
          {
            found = true;
            break;
          }
        }

        // Live children whose key is absent from the snapshot are dropped. Example: live Today, No
        // context, Home merged with new Today, No context, Work ends as Today, No context, Work,
        // with Home removed and Work appended.
        if (!found)
        {
          // Removing through the composite iterator clears the child's parent and fires a
          // structure change.
          it.remove();
        }
      }
    }

    /**
     * Builds the pairs in a fixed order: index 0 is due tasks in the Today folder sorted by
     * ContextComparator, and index 1 is tasks with no context. After that comes one
     * TaskContextFilter per id in the order listTaskContextIds returns, so n contexts give n + 2
     * pairs.
     */
    private AgendaSnapshot buildSnapshot(Transaction tran) throws DataException
    {
      // Setup Agenda Filters
      AgendaSnapshot snapshot = new AgendaSnapshot();
      snapshot.filters = new ArrayList<ItemFilter>();
      snapshot.folders = new ArrayList<KeyedVirtualFolder>();

      // Due filter first
      snapshot.filters.add(new DueTaskFilter());
      snapshot.folders.add(new KeyedVirtualFolder(VirtualFolderRegistry.TODAY_ID,
                                                  CMsg.lookup("todayVirtualFolder.today"),
                                                  ItemKind.TODAY,
                                                  new ContextComparator()));

      // No Context
      snapshot.filters.add(new TaskContextFilter(null));
      snapshot.folders.add(new KeyedVirtualFolder(VirtualFolderRegistry.NO_CONTEXT_ID,
                                                  CMsg.lookup("taskContextVirtualFolder.noContext"),
                                                  ItemKind.TASK_CONTEXT_VIRTUAL_FOLDER,
                                                  new TaskComparator()));

      // Other Contexts
      List<UniqueID> contextIds = FolderAppInitializer.listTaskContextIds(tran);
      DateFormats formats = SyncManager.getInstance().getSession();
      for (int i = 0; i < contextIds.size(); ++i)
      {
        UniqueID contextId = contextIds.get(i);
        Object context = FolderAppInitializer.findTaskContext(contextId, tran);

        // The title is formatted from the loaded context object with the session's formats, inside
        // the same transaction.
        String title = TaskContextItemType.getInstance().formatTitle(tran, context, formats);
        snapshot.filters.add(new TaskContextFilter(contextId));
        snapshot.folders.add(new KeyedVirtualFolder(contextId, title, ItemKind.TASK_CONTEXT_VIRTUAL_FOLDER, new TaskComparator()));
      }

      // Return the current state of the agenda filters
      return snapshot;
    }

    @Override
    protected void execute(final IProgressMonitor monitor) throws Exception
    {
      TransactionCallback callback = new AgendaLoadOperation(this, monitor);
      TransactionRunner.runInReadTransaction(callback, true);
    }
  }

  /**
   * Package-private accessors let the navigation listener and the static nested job reach this
   * instance's state.
   */
  CompositeVirtualFolder getAgendaFolder()
  {
    return agendaFolder;
  }

  RetryingJob getUpdater()
  {
    return updater;
  }
}

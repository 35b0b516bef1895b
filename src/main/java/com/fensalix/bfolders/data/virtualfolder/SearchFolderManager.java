/*
 * Runs a pattern search over the folder tree and shows the matches in one keyed search folder.
 * Selecting that folder resets a background job, and any other folder change cancels the job and
 * empties it. The job runs in a read transaction and posts a rename-and-clear to the UI thread. It
 * then collects matches and posts replaceItems, so the folder itself is only changed on the UI
 * thread. setQuery must be called before the job runs, because the job uses the stored filter
 * without a null check.
 */
package com.fensalix.bfolders.data.virtualfolder;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.PatternItemFilter;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.job.RetryingJob;
import com.fensalix.bfolders.base.op.TransactionCallback;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationChange;
import com.fensalix.bfolders.nav.NavigationListener;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.bfolders.nav.Navigator;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.Refreshable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SearchFolderManager implements Refreshable
{
  private final KeyedVirtualFolder searchFolder;
  private transient PatternItemFilter query;
  private SearchUpdateJob updater = new SearchUpdateJob();

  private final Navigator navigator;

  public SearchFolderManager(KeyedVirtualFolder searchFolder, Navigator navigator)
  {
    this.searchFolder = searchFolder;
    this.navigator = navigator;

    // The listener field is initialized before this body runs, so a non-null listener is
    // registered.
    navigator.addListener(navigationListener);
  }

  private final NavigationListener navigationListener = new NavigationListener()
  {
    @Override
    public void onLocationChanged(NavigationChange change)
    {
      // Any folder change that does not land on the search folder, even one between two unrelated
      // folders, takes the cancel-and-clear branch.
      if (change.isFolderChanged())
      {
        NavigationState newState = change.getNewLocation();
        // Handle folder change
        if (newState != null && newState.getFolder() == searchFolder)
        {
          // The search folder was selected
          updater.resetProgress();
        }
        else
        {
          // Left the search folder; cancel the ongoing update and clear the search results
          updater.cancel();
          searchFolder.clear();
        }
      }
    }
  };

  @Override
  public void refreshMenu()
  {
    navigator.removeListener(navigationListener);

    updater.cancel();
  }

  class SearchUpdateJob extends RetryingJob
  {
    public SearchUpdateJob()
    {
      super("Search updater", 2000);
    }

    protected void execute(final IProgressMonitor monitor) throws Exception
    {
      TransactionCallback callback = new TransactionCallback()
      {
        public void execute(Transaction tran) throws DataException, InvocationTargetException
        {
          // Read once, so the title and the matches come from the same filter even if setQuery
          // replaces the field meanwhile.
          final PatternItemFilter query = getQuery();

          final String searchText = query.getValueText();

          BaseController.getInstance().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              searchFolder.setName(String.format(CMsg.lookup("searchVirtualFolder.searchFor"), searchText));
              searchFolder.clear();
            }
          });

          monitor.beginTask(CMsg.lookup("navigator.queryingDatabase"), 0);

          Object rootItem = FolderAppInitializer.getFolders(tran);

          // Matches are gathered into a local list inside the transaction and handed to the UI
          // thread only after collection finishes.
          final List<Object> results = new ArrayList<Object>();
          ItemFormatter.collectMatches(rootItem, query, tran, results);

          BaseController.getInstance().runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              searchFolder.replaceItems(results);
            }
          });
        }
      };

      TransactionRunner.runInReadTransaction(callback, true);
    }
  }

  PatternItemFilter getQuery()
  {
    return query;
  }

  public Pattern getPattern()
  {
    if (query == null)
    {
      return null;
    }

    return query.getCombinedPattern();
  }

  public void scheduleUpdate()
  {
    updater.resetProgress();
  }

  /**
   * Only stores the filter; results change once scheduleUpdate runs or the search folder is
   * selected again.
   */
  public void setQuery(String keyPattern, String valuePattern)
  {
    query = new PatternItemFilter(keyPattern, valuePattern);
  }
}

/*
 * Orders the items of an AbstractDataView. When the parent's sort order is nonzero and SyncManager
 * is locked, items the view disallows go after allowed ones; ties are then broken by position in
 * the parent or by case-insensitive formatted text.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.TaskFlags;
import com.fensalix.bfolders.dataview.AbstractDataView;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class DataViewSorter extends SortComparator {

	public DataViewSorter(AbstractDataView dataView) {
		super(new ViewComparator(dataView));
	}

	private static class ViewComparator extends ComparisonBase {

		DateFormats sortKey = SyncManager.getInstance().getSession();

		AbstractDataView dataView;

		public ViewComparator(AbstractDataView dataView) {
			this.dataView = dataView;
		}

		/**
		 * Gives a disallowed item rank 1 and any other item 0. For example, allowed first and
		 * disallowed second gives v1 - v2 = -1, so first sorts earlier.
		 */
		private int compareVisible(Object o, Transaction tr) throws DataException
		{
			Object parent = dataView.getParentOf(o, tr);
			if( TaskFlags.getSortOrder(tr, parent) == 0L ||
				!SyncManager.getInstance().isLocked() )
				return 0;
			
			return dataView.isItemAllowed(o,tr) ? 0 : 1;
		}

		@Override
		protected void doInTransaction(Transaction tr) throws DataException
		{
			if( tr==null ) { result = 0; return; }
			
			int v1 = compareVisible(first, tr);
			int v2 = compareVisible(second, tr);
			
			if( v1 != v2 )
			{
				result = v1 - v2;
				return;
			}

			// Both tie-break paths use only the first item's parent, for the sort-order test and
			// for both index lookups.
			Object parent = dataView.getParentOf(first, tr);

			if( TaskFlags.getSortOrder(tr, parent) == 0L )
			{
				result = tr.getIndexOf(parent,first) - tr.getIndexOf(parent,second);
			} else
			{
				String key1 = ItemFormatter.formatItem(first, sortKey, tr);
				String key2 = ItemFormatter.formatItem(second, sortKey, tr);
				result = key1.compareToIgnoreCase(key2);
			}
		}
	}
}

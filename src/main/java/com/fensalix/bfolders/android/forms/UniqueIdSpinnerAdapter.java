/*
 * Spinner adapter over UniqueID values that shows each one as a text label, looked up in a
 * database transaction every time a row or drop-down row is bound. bindView reuses or inflates the
 * platform's simple spinner layout, points the one shared LabelTask at the item, runs it and
 * writes the label into text1. A locked database is caught and kept as the dirty flag, which
 * isDirty and setDirty expose. The row then shows the label the task holds, which is the empty
 * string set by bindItem unless the lookup had already assigned a label.
 */
package com.fensalix.bfolders.android.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskContextItemType;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.Dirtyable;
import com.fensalix.bfolders.base.op.TransactionTask;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;

import java.util.List;

public class UniqueIdSpinnerAdapter extends ArrayAdapter<UniqueID> implements Dirtyable {

    /**
     * Set when a label lookup hit a locked database; only setDirty clears it.
     */
    private boolean databaseLocked;

    /**
     * One task is reused for every row, so bindView rebinds it before each run, and its label
     * belongs to the item bound last.
     */
    private LabelTask labelTask = new LabelTask();
    /**
     * Read once at construction and passed to formatTitle as the date format source.
     */
    private DateFormats dataSource = AppSettings.getInstance().getSession();

    public UniqueIdSpinnerAdapter(Context context, List<UniqueID> values) {
        super(context, android.R.layout.simple_spinner_item, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * A recycled convertView is reused as is. A new row is inflated with attachToRoot false,
     * because the spinner adds the returned view itself.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layoutId) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(layoutId, parent, false);
        }

        UniqueID taskId = getItem(position);
        labelTask.bindItem(taskId);
        try {
            labelTask.execute();
        } catch (DatabaseLockedException e) {
            // The lock is recorded for isDirty instead of being thrown, and the row still gets a
            // label below.
            databaseLocked = true;
        }

        TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
        textView.setText(labelTask.label);

        return rowView;
    }

    @Override
    public boolean isDirty() {
        return databaseLocked;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.databaseLocked = dirty;
    }

    /**
     * Finds the label for the bound id inside the transaction that TransactionTask supplies. A
     * null id gives the none string, an id with no task context gives the notFound string, and any
     * other id gives the item's formatted title.
     */
    class LabelTask extends TransactionTask {
        String label;
        private UniqueID uniqueId;

        void bindItem(UniqueID uniqueID) {
            this.uniqueId = uniqueID;
            // Resetting to empty keeps a failed run from showing the previous item's label.
            this.label = "";
        }

        @Override
        protected void doInTransaction(Transaction transaction) throws DataException {
            if (uniqueId.isNull()) {
                label = UniqueIdSpinnerAdapter.this.getContext().getString(ResourceIds.RawIds.none);
                return;
            }

            Object item = FolderAppInitializer.findTaskContext(uniqueId, transaction);
            if (item == null) {
                label = UniqueIdSpinnerAdapter.this.getContext().getString(ResourceIds.RawIds.notFound);
                return;
            }

            label = TaskContextItemType.getInstance().formatTitle(transaction, item, dataSource);
        }
    }
}

/*
 * Spinner adapter over UniqueID items that shows each item as a text line from
 * FolderAppInitializer.describeTemplate, formatted with the session DateFormats taken from
 * AppSettings. The closed view and the drop-down view both go through createView and differ only
 * in the layout resource. Each row render runs a small transaction task. If the database is
 * locked, the row shows empty text and databaseLocked is set, which isDirty reports until setDirty
 * changes it.
 */
package com.fensalix.bfolders.android.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensalix.bfolders.android.AppSettings;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.Dirtyable;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.op.TransactionTask;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;

import java.util.List;

public class ItemSpinnerAdapter extends ArrayAdapter<UniqueID> implements Dirtyable {
	
	/**
	 * Set when a describe task throws DatabaseLockedException; this class sets it but never clears
	 * it, and only setDirty can.
	 */
	private boolean databaseLocked;
	/**
	 * Read once when the adapter is built and reused for every row.
	 */
	private DateFormats database = AppSettings.getInstance().getSession();
	
	public ItemSpinnerAdapter(Context context, List<UniqueID> objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}
	
	private View createView(int position, View convertView, ViewGroup parent, int resource) {
	    // Inflates only when no recycled view is passed in; both framework spinner layouts used
	    // here contain android.R.id.text1.
	    if (convertView == null) {
	        LayoutInflater inflater = 
	            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(resource, parent, false);
	    }
	    
	    // Lookup view for data population
	    TextView tv = (TextView) convertView.findViewById(android.R.id.text1);

	    // Populate the data into the template view using the data object
	    final UniqueID itemId = getItem(position);
	    
	    // Local task class so the transaction can read the final itemId and the adapter's date
	    // formats and leave its result in text.
	    class DescribeTask extends TransactionTask {
			/**
			 * Starts empty, so a null transaction or a locked database leaves the row blank rather
			 * than null.
			 */
			String text = "";
	    	@Override
			protected void doInTransaction(Transaction x) throws DataException {
	    		if (x == null) {
					return;
				}
	    		
				text = FolderAppInitializer.describeTemplate(itemId, x, database);
			}
	    }
	    
	    DescribeTask describe = new DescribeTask();
	    try {
	    	describe.execute();
	    } catch (DatabaseLockedException ex) {
	    	// The lock is caught so the view is still returned, with empty text, instead of
	    	// failing the render.
	    	databaseLocked = true;
	    }
	    
	    
	    tv.setText(describe.text);
	    
	    // Return the completed view to render on screen
	    return convertView;
	}

	@Override
	public boolean isDirty() {
		return databaseLocked;
	}

	@Override
	public void setDirty(boolean value) {
		this.databaseLocked = value;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}
}

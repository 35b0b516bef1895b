/*
 * Dialog fragment that lets the user pick a form icon for one field of the item details form.
 * newInstance stores the field's property name in the arguments, and lookupStore uses it to find
 * that field's binding on the activity's current form. On first creation, loadSelection copies the
 * binding's current text into selectedName. Tapping a grid icon or the default icon sets
 * selectedName, writes it to the binding in a transaction, then dismisses the dialog. The default
 * icon is stored as the empty code "".
 */
package com.fensalix.bfolders.android.forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.MainActivity;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.base.op.TransactionalOperation;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;

public class IconPickerDialog extends DialogFragment {

	/**
	 * Bundle key under which newInstance stores the property name; getPropName reads it back.
	 */
	private final static String PROP_NAME_KEY="propNameKey";
	/**
	 * Chosen icon code: the binding's text after loadSelection, a code from IconAdapter after a
	 * grid tap, or "" for the default icon.
	 */
	public String selectedName;
	
	/**
	 * Walks from the hosting MainActivity to the item details form and finds the binding for this
	 * dialog's property. It needs the fragment attached to a MainActivity, and the cast expects
	 * that binding to be a FieldBinding.
	 */
	private FieldBinding lookupStore() {
		return (FieldBinding)((MainActivity)getActivity()).getItemDetailsFragment()
			.getForm().getBinding()
			.findBinding(getPropName());
	}
	
	private String getPropName() {
		return getArguments().getString(PROP_NAME_KEY);
	} 
		
	/**
	 * selectedName is written in its own transaction before dismiss() is called.
	 */
	private void saveSelection() {
		new TransactionalOperation() {
			@Override
			protected void doInTransaction(Transaction x) throws Exception {
				IconPickerDialog.this.lookupStore().applyText(selectedName, x);
			}
		}.run();
		dismiss();
	}
	
	/**
	 * Stores propName in the arguments bundle so the property name comes back with the fragment
	 * when Android recreates it.
	 */
	public static IconPickerDialog newInstance(String propName) {
		IconPickerDialog rv = new IconPickerDialog();
		
		Bundle args = new Bundle();
		args.putString(PROP_NAME_KEY, propName);
		rv.setArguments(args);
		
		return rv;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the stored value only on a fresh start; after recreation savedInstanceState is
		// non-null and no read is made.
		if (savedInstanceState == null) {
			loadSelection();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	
	    builder.setTitle(ResourceIds.RawIds.icon_picker_title);
	    
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View content = inflater.inflate(ResourceIds.MenuIds.icon_picker, null);
	    builder.setView(content);
	    
	    GridView grid = (GridView)content.findViewById(ResourceIds.IdIds.icon_grid);

	    IconAdapter iconAdapter = new IconAdapter(getActivity());
	    
	    grid.setAdapter(iconAdapter);
	    
	    AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
	    		// IconAdapter.getItem returns the code string, so the cast holds for every grid
	    		// position.
	    		IconPickerDialog.this.selectedName =
	    			(String)parent.getAdapter().getItem(position);
	    		IconPickerDialog.this.saveSelection();
	    	}
	    };
	    
	    grid.setOnItemClickListener(gridListener);
	    
	    ImageView defaultWeb=(ImageView)content.findViewById(ResourceIds.IdIds.default_icon);
	    // Passing "" makes FormIcons return its default icon, matching the "" stored when this
	    // view is clicked.
	    defaultWeb.setImageDrawable(FormIcons.iconFor("", getActivity()));
	    defaultWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedName = "";
				IconPickerDialog.this.saveSelection();
			}
	    });
	    
	    return builder.create();
	}
	
	public void loadSelection() {
		// The binding is resolved here, before the action is handed to the controller; the action
		// only copies its text into selectedName inside the transaction it receives.
		final FieldBinding binding = this.lookupStore();
		AppController.getInstance().renderOrDefer(new TransactionAction() {
			@Override
			public void execute(Transaction x) throws DataException {
				selectedName = binding.getValueText(x);
			}
		});
	}
}

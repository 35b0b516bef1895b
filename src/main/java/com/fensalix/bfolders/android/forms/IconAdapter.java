/*
 * Feeds each code from FieldCodes.allCodes() to a grid as an ImageView showing that code's icon
 * from FormIcons; getItem hands back the code string itself, which IconPickerDialog reads on
 * click.
 */
package com.fensalix.bfolders.android.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fensalix.bfolders.forms.FieldCodes;

public class IconAdapter extends BaseAdapter {
	private Context context;
	private String[] formCodes = FieldCodes.allCodes();
	
	public IconAdapter(Context c) {
		super();
		this.context = c;
	}
	
	public String[] getFormCodes() {
		return formCodes;
	}
		
	@Override
	public int getCount() {
		return formCodes.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the code string at position; the picker casts it back to String.
		return formCodes[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView (int position, View view, ViewGroup parent) {
		
		ImageView image;
	    // Reuses the view the grid passes back, which this adapter created as an ImageView
	    // earlier.
	    if (view == null) {
	    	image = new ImageView(this.context);
	    } else {
	        image = (ImageView) view;
	    }
	        
	    image.setImageDrawable(FormIcons.iconFor(formCodes[position], context));
	    return image;
	}
}

/*
 * Shows a list or spinner of item type keys, each row showing the display name of the type's
 * Android form and an icon resolved from that form's item kind. A null entry stands for any type:
 * it gets a localized label and no icon. Drop-down rows are built by the same code as the closed
 * spinner row.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalix.bfolders.android.forms.FormIconResolver;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.DateFormats;

import java.util.List;

/**
 * Adapter listing item types with their icons.
 */
public class ItemArrayAdapter extends ArrayAdapter<String> {

  Context context;
  int layoutResId;
  DateFormats settings = AppSettings.getInstance().getSession();

  public ItemArrayAdapter(Context context, int textViewResourceId, String[] objects) {
    super(context, textViewResourceId, objects);
    this.layoutResId = textViewResourceId;
    this.context = context;
  }

  public ItemArrayAdapter(Context context, int layoutResourceId, List<String> objects) {
    super(context, layoutResourceId, objects);
    this.layoutResId = layoutResourceId;
    this.context = context;
  }

  /**
   * One row layout serves every position, so a recycled row view can always be reused.
   */
  @Override public int getViewTypeCount() {
        /*
        Return the TOTAL, not individual layouts which might be used
         */

    return 1;
  }

  private void applyColors(View view, TextView text) {
    LinearLayout lv = (LinearLayout)view.findViewById(ResourceIds.idIds.row_layout);
    lv.setBackgroundColor(UiHelper.getBackgroundColor(getContext()));
    int rowTextColor = UiHelper.getTextColorPrimary(getContext());
    text.setTextColor(rowTextColor);
  }

  /**
   * Delegates so that spinner drop-down rows look the same as the selected row.
   */
  @Override
  public View getDropDownView(int position,  View covertView, ViewGroup parent) {
    // same as getView
    return getView(position, covertView, parent);
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {
    // A recycled row is reused as it is; only a missing one is inflated from the layout given to
    // the constructor, without attaching it to the parent.
    View rv = rowView;
    if (rv == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rv = inflater.inflate(layoutResId, parent, false);
    }

    String name;
    Drawable icon;
    // Each entry is a type key looked up in ItemTypeRegistry; both the name and the icon come from
    // its Android form.
    String itemType = getItem(position);
    if (itemType != null) {
      name = ItemTypeRegistry.getItemType(itemType).getForm(Platform.ANDROID).name;
      icon = FormIconResolver.getIconDrawable(context,
        ItemTypeRegistry.getItemType(itemType).getForm(Platform.ANDROID).itemKind);
    } else {
      // A null entry gets its label from the any_item_type string and no icon.
      icon=null;
      name = getContext().getString(ResourceIds.rawIds.any_item_type);
    }

    TextView tv = (TextView)rv.findViewById(android.R.id.text1);

    tv.setText(name);

    final ImageView iv = (ImageView)rv.findViewById(ResourceIds.idIds.icon);

    // Visibility is set in both branches because a recycled row may still show the icon of an
    // earlier entry.
    if (icon == null) {
      iv.setVisibility(View.GONE);
    } else {
      iv.setVisibility(View.VISIBLE);
      iv.setImageDrawable(icon);
    }
    return rv;
  }

}

/*
 * Supplies the rows of a navigation menu from an array or list of MenuItem2 values, building one
 * list row per entry. Rows come in two view types: SEPARATOR entries inflate the navSeparator
 * layout and get no binding, while the others inflate the layout given to the constructor and
 * receive a label string and an optional icon. getItemViewType and getViewTypeCount work together
 * so that a recycled row handed back to getView comes from the same layout as the entry it will
 * show. FOLDERS, AGENDA and TRASH take their icons from FormIconResolver by item kind; the rest
 * use plain drawable resources.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalix.bfolders.android.forms.FormIconResolver;
import com.fensalix.bfolders.forms.ItemKind;

import java.util.List;

/**
 * An array adapter for navigation menu items
 */
public class NavigationAdapter extends ArrayAdapter<NavigationAdapter.MenuItem2> {

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks separator rows and 1 every other row; the list keeps a separate pool of
        // recycled views per type, so these values must stay between 0 and getViewTypeCount() - 1.
        return getItem(position) == MenuItem2.SEPARATOR ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * SEPARATOR is the only constant that gets no label or icon in getView; each other constant
     * has its own case there.
     */
    public enum MenuItem2 {
        SEPARATOR,
        FOLDERS,
        AGENDA,
        TRASH,
        SYNC,
        LOCK,
        SETTINGS,
        HELP,
        LOVE
    }

    /**
     * Layout for every non-separator row; it must contain a TextView with id android.R.id.text1
     * and an ImageView with id rowIcon, which getView looks up.
     */
    int layoutResource;

    public NavigationAdapter(Context context, int layoutResource, MenuItem2[] items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    public NavigationAdapter(Context context, int layoutResource, List<MenuItem2> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 menuItem = getItem(position);
        // A new row is inflated only when nothing is recycled; a recycled convertView is reused
        // without checking its layout, which holds because the view types above keep separators
        // and other rows in separate pools.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(menuItem == MenuItem2.SEPARATOR) {
                convertView = inflater.inflate(ResourceIds.MenuIds.navSeparator, parent, false);
            } else {
                convertView = inflater.inflate(layoutResource, parent, false);
            }
        }
        Drawable icon = null;
        String label = null;
        switch(menuItem) {
            case SEPARATOR:
                return convertView;
            case FOLDERS:
                icon = FormIconResolver.getIconDrawable(getContext(), ItemKind.B_FOLDERS);
                label = getContext().getString(ResourceIds.StringIds.navFolders);
                break;
            case AGENDA:
                icon = FormIconResolver.getIconDrawable(getContext(), ItemKind.AGENDA_VIRTUAL_FOLDER);
                label = getContext().getString(ResourceIds.StringIds.navAgenda);
                break;
            case TRASH:
                icon = FormIconResolver.getIconDrawable(getContext(), ItemKind.TRASH_EMPTY);
                label = getContext().getString(ResourceIds.StringIds.navTrash);
                break;
            case SYNC:
                icon = getContext().getResources().getDrawable(ResourceIds.DrawableIds.navSync);
                label = getContext().getString(ResourceIds.StringIds.navSync);
                break;
            case LOCK:
                icon = getContext().getResources().getDrawable(ResourceIds.DrawableIds.navLock);
                label = getContext().getString(ResourceIds.StringIds.navLock);
                break;
            case SETTINGS:
                icon = getContext().getResources().getDrawable(ResourceIds.DrawableIds.navSettings);
                label = getContext().getString(ResourceIds.StringIds.navSettings);
                break;
            case HELP:
                icon = getContext().getResources().getDrawable(ResourceIds.DrawableIds.navHelp);
                label = getContext().getString(ResourceIds.StringIds.navHelp);
                break;
            case LOVE:
                icon = getContext().getResources().getDrawable(ResourceIds.DrawableIds.navLove);
                label = getContext().getResources().getString(ResourceIds.StringIds.navLove);
                break;
            default:
                break;

        }
        TextView labelView = ((TextView)convertView.findViewById(android.R.id.text1));
        labelView.setText(label);
        ImageView iconView = ((ImageView)convertView.findViewById(ResourceIds.IdIds.rowIcon));
        // A null icon hides the image with GONE so it takes no space; a recycled row that had it
        // hidden gets VISIBLE back before the new drawable is set.
        if(icon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }
        return convertView;
    }
}

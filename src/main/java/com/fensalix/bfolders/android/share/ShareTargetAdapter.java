/*
 * List adapter for share targets. Each item must be a ResolveInfo, and each row shows the target's
 * icon and its app label with the matching entry of labels appended. Rows are reused through a
 * ViewHolder stored as the view's tag, so findViewById runs only when a row is first inflated.
 * labels is read by the same position as items, so it needs at least as many entries.
 */
package com.fensalix.bfolders.android.share;

import android.app.Activity;
import android.content.pm.PackageItemInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalix.bfolders.android.ResourceIds;

import java.util.List;

public class ShareTargetAdapter extends ArrayAdapter<Object> {

    Activity activity;
    Object[] items;
    int resourceId;
    List<String> labels;

    public ShareTargetAdapter(Activity activity, int resource, Object[] objects, List<String> labels) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;
        this.resourceId = resource;
        this.labels = labels;
    }

    public boolean hasLabel(int position) {
        // True when the extra text for that row is non-empty; an empty string means the row shows
        // only the app label.
        return labels.get(position).length() > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {

            // attachToRoot is false because the list attaches the row itself.
            view = activity.getLayoutInflater().inflate(resourceId, parent, false);

            holder = new ViewHolder();

            holder.label = (TextView) view.findViewById(android.R.id.text1);
            holder.icon = (ImageView) view.findViewById(ResourceIds.IdIds.share_target_icon);

            view.setTag(holder);
        } else {
            // A recycled view carries the holder set when it was inflated, so its label and icon
            // are reused without a new lookup.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        ResolveInfo info = (ResolveInfo)items[position];

        PackageItemInfo packageItemInfo = info.activityInfo;
        // The extra label is appended directly, so an app labelled "Mail" with an empty suffix
        // shows just "Mail".
        holder.label.setText(packageItemInfo.loadLabel(activity.getPackageManager()).toString() + labels.get(position));
        holder.icon.setImageDrawable(packageItemInfo.loadIcon(activity.getPackageManager()));

        return view;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }
}

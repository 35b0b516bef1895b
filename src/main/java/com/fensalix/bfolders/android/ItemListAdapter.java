/*
 * Renders list items into item_row views. For each row, one shared RowViewModel is reset by bind
 * and then executed as a TransactionTask. The task reads the item inside a transaction to fill in
 * a title, an optional path subtitle, an icon, a text colour and bold or strikethrough flags,
 * which getView then copies into the row's widgets. If the read hits a locked database, the
 * adapter flags itself dirty, and isDirty reports it. Tapping a row's icon ends any action mode,
 * then selects that item and runs the default action through the navigation source.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalix.bfolders.app.ItemType;
import com.fensalix.bfolders.app.ItemTypeRegistry;
import com.fensalix.bfolders.app.TaskDueStatus;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskPriority;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.Dirtyable;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.base.NavigationSource;
import com.fensalix.bfolders.base.op.TransactionTask;
import com.fensalix.bfolders.data.virtualfolder.VirtualFolder;
import com.fensalix.bfolders.dataview.DataViewRegistry;
import com.fensalix.bfolders.event.DefaultActionJob;
import com.fensalix.bfolders.event.SelectItemsJob;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for list views
 */
public class ItemListAdapter extends ArrayAdapter<Object> implements Dirtyable
{
    /**
     * The session formats, captured once at construction; they are used for icons, item titles and
     * task due state.
     */
    private DateFormats itemFormatter;

    // Model for rows
    private RowViewModel row = new RowViewModel();

    /**
     * Set when a row read throws DatabaseLockedException; getView never clears it, only setDirty
     * does.
     */
    private boolean databaseLocked;

    private NavigationSource actionHandler;

    private boolean showSubtitles;

	private Comparator<? super Object> sortComparator;

    public ItemListAdapter(
    		NavigationSource actionHandler,
			Context context,
			int textViewResourceId,
			Object[] objects,
			boolean showSubtitles)
    {
        super(context, textViewResourceId, objects);
        itemFormatter = AppSettings.getInstance().getSession();
        this.actionHandler = actionHandler;
        this.showSubtitles = showSubtitles;
    }

    public ItemListAdapter(
    		NavigationSource actionHandler,
			Context context,
			int textViewResourceId,
			List<Object> objects,
			boolean showSubtitles)
    {
        super(context, textViewResourceId, objects);
        itemFormatter = AppSettings.getInstance().getSession();
        this.actionHandler = actionHandler;
        this.showSubtitles = showSubtitles;
    }

    /**
     * Implemented becuase Dirtyable
     */
    public boolean isDirty()
    {
        return databaseLocked;
    }

    /**
     * Implemented becuase Dirtyable
     */
    public void setDirty(boolean dirty)
    {
        databaseLocked = dirty;
    }

	public Comparator<? super Object> getSortComparator()
	{
		return sortComparator;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Load the row view if it wasn't reused by Android
        View rowView = convertView;
        if (rowView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(ResourceIds.LayoutIds.item_row, parent, false);
        }
        
        // Extract the node to show
        Object node = (Object) getItem(position);
        
        // Fill in rowModel with basic attributes
        row.bind(node);
        try {
                // If the database is locked, the row is still drawn from whatever the model holds,
                // at least the defaults that bind set.
                row.execute();
        } catch (DatabaseLockedException e) {
                databaseLocked = true;
        }
        
        // Extract the title and set it to the node title
        TextView title = (TextView) rowView.findViewById(android.R.id.text1);
        title.setText(row.title);
        
        // Extract the subtitle and either set it to the item path
        // or hide it, depending on whether we're searching.
        TextView subtitle = (TextView) rowView.findViewById(android.R.id.text2);
        // Both the setting and a non-empty value are required; row.subtitle is never null, because
        // bind resets it to an empty string.
        if (showSubtitles && row.subtitle.length()!=0) {
        	subtitle.setVisibility(View.VISIBLE);
        	subtitle.setText(row.subtitle);
        } else
        	subtitle.setVisibility(View.GONE);
        
        // Extract the icon and set it from the node
        ImageView icon = (ImageView) rowView.findViewById(ResourceIds.IdIds.item_icon);
        if (row.icon==null) {
                // INVISIBLE rather than GONE, so the icon still takes up its space and titles stay
                // aligned across rows.
                icon.setVisibility(View.INVISIBLE);
        } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(row.icon);
        }
        
		// The tag always carries the item currently shown, because the click listener is attached
		// only once and must read the tag on each click.
		icon.setTag(node);

        // Set the onclick if new
        if (convertView==null) {
            icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// Hide the action menu if shown.
					ActionMode actionMode = ((MainActivity)getContext()).getActionMode();
					if (actionMode!=null) {
						try {
							// finish is invoked by reflection; any failure is passed to
							// handleError, and the selection below still goes ahead.
							Class<?> cls = Class.forName("android.view.ActionMode");
							Method finish = cls.getMethod("finish");
							finish.invoke(actionMode);
						} catch (Exception e) {
							AppController.getInstance2().handleError(e);
						}
					}

					// Select the item and run the default action
					Object[] array = {v.getTag()};
					// The selection job is created before the default-action job, so the action
					// works on the item that was just tapped.
					new SelectItemsJob(array, getActionHandler(ItemListAdapter.this)).resetProgress();
					new DefaultActionJob(getActionHandler(ItemListAdapter.this)).resetProgress();
				}
            	
            });
        }

        // Set the title text color
        title.setTextColor(row.color);
        
		// Make it stand out more if it's active
        if (row.bold) title.setTypeface(null, Typeface.BOLD);
        else title.setTypeface(null);
        
        // The flag is set or cleared with a bitmask so that other paint flags survive; it must be
        // cleared explicitly, because reused rows may still carry it.
        if (row.strikethrough) title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else title.setPaintFlags(title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        
        return rowView;
    }

	/**
	 * A single view type, so any convertView handed back is always an item_row layout.
	 */
	public int getViewTypeCount()
	{
		return 1;
	}

    @Override
	public void sort(Comparator<? super Object> comparator)
	{
		// The comparator is kept before sorting, so getSortComparator returns the last one used.
		this.sortComparator = comparator;
		super.sort(comparator);
	}


    // Model that manages row setup
    class RowViewModel extends TransactionTask {

        private Object node;
        String title = "";
        String subtitle = "";
        Drawable icon = null;
        boolean bold = false;
        boolean strikethrough = false;
        /**
         * Has no field default; bind sets it to the theme's primary text colour for every row.
         */
        int color;
        
        @Override
        protected void doInTransaction(Transaction transaction) throws DataException
        {
            // Without a transaction, the row keeps the defaults from bind.
            if (transaction==null)
                return;
            
            if (ItemFormatter.isDisposed(node)) {
                title = "-- disposed --";
                return;
            }

            // Set the icon in the node.
            icon = UiHelper.getItemIcon(node, getContext(), getItemFormatter(ItemListAdapter.this), transaction);
            // A virtual folder shows its name and its size, for example "Inbox   (3)". It keeps
            // its icon and skips the type lookup and the subtitle.
            if (node instanceof VirtualFolder) {
                VirtualFolder vfolder = (VirtualFolder)node;
                title = vfolder.getName() + "   (" + vfolder.size() + ")";
                return;
            }
            
            String primaryType = null;

            // Check if we recognize this type at all
            primaryType = transaction.getPrimaryType(node);
            ItemType type = ItemTypeRegistry.getItemType(primaryType);
            // An unrecognised primary type also drops the icon that was loaded above.
            if (type==null) {
                title = "--Unknown item type--";
                icon = null;
                return;
            }

            // Set the title, and the item's path as subtitle if subtitles are shown
            title = ItemFormatter.formatItem(node, getItemFormatter(ItemListAdapter.this), transaction);
            if(showsSubtitles(ItemListAdapter.this)) {
                StringBuilder path = new StringBuilder();
                ItemFormatter.appendPath(DataViewRegistry.FOLDERS_VIEW, node, false, false, transaction, path);
                subtitle = path.toString();
            }
            
            // Set text attributes based on due date, status, etc
            if ("jla:Task".equals(primaryType)) {
                TaskItemType ttype = (TaskItemType) type;
                TaskDueStatus dueState = ttype.getTaskState(transaction, node, getItemFormatter(ItemListAdapter.this));

                // Strike through if done
                if(dueState.isFinished()) {
                	strikethrough = true;
                }

        		// Make it stand out more if it's active
                if (dueState.isActive()) {
                	bold = true;
                }

                // Set the color from the priority
        		TaskPriority priority = ttype.getPriority(transaction, node);
        		// Priority picks the title colour: very high is opaque red, high comes from a
        		// colour resource, normal uses the theme text colour, and low and very low are
        		// progressively lighter greys.
        		switch(priority) {
        		case VERY_HIGH:
        			color = 0xffff0000;
        			break;
        		case HIGH:
        			color = getContext().getResources().getColor(ResourceIds.ColorIds.priority_high);
        			break;
        		case NORMAL:
        			color = UiHelper.getTextColorPrimary(getContext());
        			break;
        		case LOW:
        			color = 0xff888888;
        			break;
        		case VERY_LOW:
        			color = 0xffcccccc;
        			break;
        		}
            }

        }

        /**
         * Every field is reset because the model is shared; without this, a previous row's bold,
         * strikethrough or colour would carry over into the next row.
         */
        void bind(Object node)
        {
            this.node = node;
            color = UiHelper.getTextColorPrimary(getContext());
            title = "";
            subtitle = "";
            icon = null;
            bold = false;
            strikethrough = false;
        }
    }

	static boolean showsSubtitles(ItemListAdapter itemListAdapter)
	{
		return itemListAdapter.showSubtitles;
	}

	static NavigationSource getActionHandler(ItemListAdapter itemListAdapter)
	{
		return itemListAdapter.actionHandler;
	}

	static DateFormats getItemFormatter(ItemListAdapter itemListAdapter)
	{
		return itemListAdapter.itemFormatter;
	}
}

package com.fensalix.bfolders.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensalix.bfolders.base.BaseSyncController;
import com.fensalix.db.discovery.PeerInfo;
import com.fensalix.db.discovery.SyncState;

import java.util.List;

public class PeerInfoAdapter extends ArrayAdapter<PeerInfo>
{
	public PeerInfoAdapter(Context context, int textViewResourceId, List<PeerInfo> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Rows are recycled, so every control's text, image and visibility is set on each call. No
	 * value from a previous peer may be left behind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Load the row view if it wasn't reused by Android
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(ResourceIds.LayoutIds.peer_info_row, parent, false);
		}
		
		// Extract the controls
		TextView viewName = (TextView) convertView.findViewById(ResourceIds.IdIds.peer_name);
		TextView viewDetails = (TextView) convertView.findViewById(ResourceIds.IdIds.peer_details);
		TextView viewStatus = (TextView) convertView.findViewById(ResourceIds.IdIds.peer_status);
		ProgressBar viewProgress = (ProgressBar) convertView.findViewById(ResourceIds.IdIds.peer_progress);
		ImageView viewIcon = (ImageView) convertView.findViewById(ResourceIds.IdIds.peer_icon);
		ImageView viewStatusIcon = (ImageView) convertView.findViewById(ResourceIds.IdIds.peer_status_icon);

		// Extract the PeerInfo to show, its SyncState, and any message we got from the sync client
		PeerInfo peerinfo = getItem(position);
		// Both may be null. A null state means no sync has been reported for this peer.
		SyncState syncState = peerinfo.syncClientState;
		String message = peerinfo.syncClientMessage;
		
		// Whether the peer was discovered
		boolean isDiscoveredPeer = peerinfo.isDiscovered;

		// Check if interop breaks with this peer
		boolean isInteropViolation = (isDiscoveredPeer
				&& 4 != peerinfo.interopVersion);
		
		// Show the icon for the kind of peer
		viewIcon.setImageDrawable(
			isDiscoveredPeer ?
				isInteropViolation?
					getContext().getResources().getDrawable(ResourceIds.DrawableIds.peer_incompatible)
				: "Android".equalsIgnoreCase(peerinfo.sku) ?
					getContext().getResources().getDrawable(ResourceIds.DrawableIds.peer_android)
				:
					getContext().getResources().getDrawable(ResourceIds.DrawableIds.peer_device)
			:
				getContext().getResources().getDrawable(ResourceIds.DrawableIds.peer_undiscovered)
		);

		// Show the peer name
		viewName.setText(peerinfo.name);

		// Show other details
		viewDetails.setText(peerinfo.getDetails());

		// Show with progress if started or in progress.
		boolean showProgress = (syncState!=null
				&& (syncState==SyncState.STARTED 
						|| syncState==SyncState.SYNCHRONIZING));

		// Show the sync status, followed by the message and the user name if present
		if (syncState==null) {

			// A discovered peer whose interopVersion isn't 4 gets the incompatible icon and text.
			// Undiscovered peers are never flagged.
			viewStatus.setText(getContext().getString(isInteropViolation ? ResourceIds.StringIds.peer_incompatible_version : ResourceIds.StringIds.peer_idle));

		} else {
			// The user name comes from the global sync settings, so every active row shows the
			// same one.
			String username = AppSettings.getInstance().getUserName();
			String status = BaseSyncController.describeState(syncState);
			// State text, then message, then user name, each after three spaces, for example
			// "Completed   msg   name". Null or empty parts are skipped.
			if (message!=null && 0!=message.length()) status += "   "+message;
			if (username!=null && 0!=username.length()) status += "   "+username;
			viewStatus.setText(status);
		}

		// Show any progress accordingly
		viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

		// Show a completed or failed icon
		boolean showStatus = (syncState!=null && 
				(syncState==SyncState.COMPLETED
						|| syncState==SyncState.FAILED));
		// Set in both directions, because a recycled row may still show the icon from another
		// peer.
		viewStatusIcon.setVisibility(showStatus ? View.VISIBLE : View.GONE);
		if (showStatus) {
			// Reads the same field as syncState, so the icon is sync_completed only for COMPLETED
			// and sync_failed only for FAILED.
			boolean completed = peerinfo.syncClientState==SyncState.COMPLETED;
			int ciId = completed ? ResourceIds.DrawableIds.sync_completed : ResourceIds.DrawableIds.sync_failed;
			viewStatusIcon.setImageDrawable(getContext().getResources().getDrawable(ciId));
		}
		
		return convertView;
	}		

	/**
	 * A single row layout means any recycled view can serve any position.
	 */
	public int getViewTypeCount()
	{
		return 1;
	}

}

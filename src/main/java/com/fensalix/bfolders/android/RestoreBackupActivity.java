/*
 * Lists backup files on a list screen and, when one is tapped, asks for confirmation with a
 * warning that current data will be replaced. The list is rebuilt on each resume from o.q().v().
 * Each key, touch and trackball event calls o.q().aI() before normal dispatch.
 */
package com.fensalix.bfolders.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RestoreBackupActivity extends ListActivity {

	/**
	 * Replaced on each resume; onListItemClick reads tapped items from it.
	 */
	ArrayAdapter<File> adapter;

	/**
	 * Set just before the confirmation opens, so it names the file chosen by the latest tap.
	 */
	File selectedBackup;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		o.q().aI();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		o.q().aI();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		o.q().aI();
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		o.q().a(this,savedInstanceState);
		// Android shows the empty view whenever the adapter is null or empty, including after a
		// failed load.
		TextView emptyListMessage = new TextView(this);
		emptyListMessage.setText("No backups are found");
		((ViewGroup) getListView().getParent())
				.addView(emptyListMessage);
		getListView().setEmptyView(emptyListMessage);
	}

	@Override
	protected void onDestroy() {
        o.q().a(this);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedBackup = ((File) adapter.getItem(position));

		fj
				.a(
						this,
						"Restore a backup",
						"All your current data will be deleted and " + selectedBackup + " will be restored. Are you sure you want to continue?",
						new ec(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing first means a failed load shows the empty message rather than stale entries.
		setListAdapter(null);

		try {
			ArrayList<File> backupList = o.q().v();
			adapter = new ArrayAdapter<File>(this,
					android.R.layout.simple_list_item_1, backupList);
			setListAdapter(adapter);
		} catch (IOException e) {
			o.q().b(e);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		o.q().b(this);
	}

	@Override
	protected void onStop() {
		o.q().c(this);
		super.onStop();
	}

}

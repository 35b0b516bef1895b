/*
 * Immutable snapshot of one navigation position: data view, folder, optional selection, edit mode
 * and a transient flag. The constructor rejects a null view, a null folder and an empty selection
 * array, so null is the only way to express that nothing is selected.
 */
package com.fensalix.bfolders.nav;

import com.fensalix.bfolders.dataview.DataView;

import java.util.Arrays;

public final class NavigationState {

	private final DataView dataView;
	private final Object folder;
	private final Object[] selection;
	private final boolean transientFlag;
	private final boolean editMode;
	
	public NavigationState(DataView dataView, Object folder, Object[] selection,
	                       boolean editMode, boolean transientFlag) {
		
		if (dataView == null) {
			throw new IllegalArgumentException("Invalid data view");
		}
		if (folder == null) {
			throw new IllegalArgumentException("Invalid folder");
		}
		if (selection != null && selection.length == 0) {
			throw new IllegalArgumentException("Invalid selection");
		}
		this.editMode = editMode;
		this.transientFlag = transientFlag;
		this.dataView = dataView;
		this.folder = folder;
		this.selection = selection;
		
	}
	
	public DataView getDataView() {
		return dataView;
	}

	public Object getFolder() {
		return folder;
	}

	/**
	 * Returns an item only for a one-item selection; with two or more items selected the result is
	 * null, the same as with no selection.
	 */
	public Object getSelectedItem() {
		if (selection == null) {
			return null;
		}
		if (selection.length == 1) {
			return selection[0];
		}
		return null;
	}

	public Object[] getSelection() {
		return selection;
	}

	public boolean isTransient() {
		return transientFlag;
	}

	@Override
    public boolean equals(Object object) {
		// View and folder are compared by identity, the selection element by element with
		// Arrays.equals.
		NavigationState other = (NavigationState)object;
		return dataView == other.dataView &&
			folder == other.folder &&
			Arrays.equals(selection, other.selection) &&
			editMode == other.editMode &&
			transientFlag == other.transientFlag;
    }

	public boolean isEditMode() {
		return editMode;
	}
	
	
}

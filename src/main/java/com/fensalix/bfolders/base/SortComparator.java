/*
 * Adapts a ComparisonBase task to Comparator: each compare stores both operands in the shared
 * task, runs it and returns its result.
 */
package com.fensalix.bfolders.base;

import com.fensalix.db.exceptions.DatabaseLockedException;

import java.util.Comparator;

public abstract class SortComparator implements Comparator<Object>, Dirtyable{

	private ComparisonBase state;
	private boolean locked;
	
	public SortComparator(ComparisonBase b){
		state=b;
	}
	
	@Override
	public boolean isDirty() {
		return locked;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		state.first=arg0;
		state.second=arg1;
		try {
			state.execute();
		} catch (DatabaseLockedException e) {
			// Database locked: mark dirty and fall back to an arbitrary but stable order
			locked=true;
			// locked stays set, reported by isDirty, until setDirty clears it.
			return Integer.compare(arg0.hashCode(), arg1.hashCode());
		}
		return state.result;
	}

	@Override
	public void setDirty(boolean b) {
		locked=b;
	}

}

/*
 * Writes one changed page into the target, then reconciles the chunks of both stores, one mode at
 * a time, from MetadataPaths.defaultMode up to defaultMode + currentMode. For each mode, each side
 * fetches the chunks the other side lists as differing, mergeChanges turns both sets into a
 * MergePlan, and the plan is applied as removals and then puts on each store. Both stores then
 * begin a transaction. On any failure the source is closed and the throwable rethrown; in every
 * case the target is reopened and both stores are flushed.
 */
package lordevio;

import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.SyncLogicException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronizes two stores chunk by chunk.
 */
public class PageSync {

	/**
	 * Progress labels are built as step number plus this suffix; for mode 2 the steps run from
	 * "21/32" to "30/32".
	 */
	private static final String SUFFIX = "/32";
	
	/**
	 * Stores being synchronized
	 */
	StoreAccess source, target;

	/**
	 * Construct page sync between source and target store
	 */
	public PageSync(StoreAccess source, StoreAccess target) throws StorageException {
		this.source = source;
		this.target = target;
	}

	public void sync(int changedPage, byte[] data, IProgressMonitor monitor)
			throws BaseException, IOException {
		try {
			target.writeAt(changedPage, data);
	
			// Both version vectors are read once, after the page write, and are reused for every
			// mode.
			VersionVector targetVersion = target.getChunkList();
			VersionVector sourceVersion = source.getChunkList();
			
			// progress steps are reported as "n/32", ten steps per mode
			for( int ylMode = MetadataPaths.defaultMode; ylMode < MetadataPaths.defaultMode + MetadataPaths.currentMode; ylMode = (byte)(ylMode + 1) ) {
				
				StateSnapshot changes = new StateSnapshot();
	
				changes.first = source.fetchChunks(target.listChunks(sourceVersion, (byte)ylMode, monitor, (ylMode * 10 + 1) + SUFFIX ), (byte)ylMode, monitor, (ylMode * 10 + 2) + SUFFIX);
				
				changes.second = target.fetchChunks(source.listChunks(targetVersion, (byte)ylMode, monitor, (ylMode * 10 + 3) + SUFFIX ), (byte)ylMode, monitor, (ylMode * 10 + 4) + SUFFIX);
		
				MergePlan merge = mergeChanges(changes, (byte)ylMode);
				
				// Removal runs before the put, so the merged entries replace the chunks just taken
				// out.
				source.removeChunks( target.getChunks(merge.inserts, (byte)ylMode, monitor, (ylMode * 10 + 5) + SUFFIX ), (byte)ylMode, monitor, (ylMode * 10 + 6) + SUFFIX);
				
				source.putChunks(merge.merged, (byte)ylMode, monitor, (ylMode * 10 + 7) + SUFFIX);
				
				target.removeChunks( source.getChunks(merge.deletes, (byte)ylMode, monitor, (ylMode * 10 + 8) + SUFFIX ), (byte)ylMode, monitor, (ylMode * 10 + 9) + SUFFIX);
		
				target.putChunks(merge.merged, (byte)ylMode, monitor, (ylMode * 10 + 10) + SUFFIX);
	    	}
	    	source.beginTransaction(monitor, "31/32");
	    	target.beginTransaction(monitor, "32/32");
		} catch (Throwable e) {
			// Only the source is closed here; the target is handled in the finally block on both
			// paths.
			source.close();
			
			//rethrow 
			if (e instanceof BaseException){
				throw (BaseException)e;
			} else if( e instanceof IOException ) {
				throw (IOException)e;
			} else if (e instanceof RuntimeException){
				throw (RuntimeException)e;
			} else if (e instanceof Error){
				throw (Error)e;					
			} else {
				throw new AssertionError(e);// should never happen
			}			
		}finally {
			try {
				// An IOException from reopening is ignored so that both flush2 calls still run.
				target.open();
			} catch (IOException e){
			} finally {
				target.flush2();
			}
			source.flush2();
		}
		
	}

	/**
	 * Entries from the first snapshot become inserts and entries from the second become deletes.
	 * Pairs come from the second snapshot, and the first snapshot's pairs are used only for the
	 * size check.
	 */
	private MergePlan mergeChanges( StateSnapshot changes, byte qMode ) throws BaseException, IOException {
		
		MergePlan result = new MergePlan();

		for( VersionInfo x : (List<VersionInfo>) changes.first.entries ) {
			result.inserts.add(x);
		}
		
		for( VersionInfo x : (List<VersionInfo>) changes.second.entries ) {
			result.deletes.add(x);
		}

		if( changes.second.pairs.size() !=  changes.first.pairs.size() ) {
			throw new SyncLogicException("non-symetric conflict");
		}
		

		for( StateSnapshot.EntryPair pair : (List<StateSnapshot.EntryPair>) changes.second.pairs ) {
			VersionInfo x = null;
			try {
				x = (VersionInfo)pair.first.clone();
			} catch (CloneNotSupportedException e) {
				throw new Error();
			}
			// The merged copy takes the larger size of the pair; for sizes 3 and 5 it gets 5.
			x.getList().merge(pair.second.getList());
			
			x.getList().set(source.getRootId(), source.getSize());
			
			if (pair.second.getSize() > x.getSize() ) x.setSize(pair.second.getSize());
			
			result.merged.add(x);  
			
			
			if( qMode == 0 ) {
				if (pair.first.isShared() && !pair.second.isShared()) result.deletes.add(pair.first);
				if (!pair.first.isShared() && pair.second.isShared()) result.inserts.add(pair.second);

			}
						
			// The larger side of a pair goes to deletes if it is the first; with equal sizes the
			// second goes to inserts.
			if( pair.first.getSize() > pair.second.getSize() ) {
				result.deletes.add(pair.first);
			} else {
				result.inserts.add(pair.second);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Data structure used to communicate list of chunks which needs
	 * to be merged between two directories.
	 */
	static class MergePlan {

		/**
		 * These are raw lists that hold VersionInfo entries.
		 */
		List inserts = new ArrayList();
		List deletes = new ArrayList();
		List merged = new ArrayList();
		
	}

}

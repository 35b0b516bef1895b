/*
 * Reads and writes per-node metadata properties, all named with the "M:" prefix and chosen by a
 * kind index into three parallel path tables: a count, a list of referenced ids, and a matching
 * list of longs. loadEntries pairs the id and long lists into a VersionVector, saveEntries splits
 * one back into two multi-valued properties, and addEntry chains them as load, set, save.
 * ValueFormatException is rethrown as WrappedCorruptionException throughout.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.List;

public class MetadataPaths {
	  // Kinds of data
	  public static final byte KIND_DATA = 0;
	  public static final byte KIND_PRIMARY = 1;
	  public static final byte KIND_CHILD = 2;

	  /**
	   * KIND_PRIMARY | KIND_CHILD is 1 | 2, so this starts as 3, one bit per kind above zero.
	   */
	  public static byte currentMode = KIND_PRIMARY | KIND_CHILD;
	  public static byte defaultMode = 0;
	  
	  public static final String PREFIX = "M:";
	  /**
	   * Each table is indexed by kind, so kind must be 0, 1 or 2; any other value throws
	   * ArrayIndexOutOfBoundsException.
	   */
	  private static final String[] countPaths = {"M:dm", "M:pm", "M:cm"};
	  private static final String[] refPaths = {"M:dr", "M:pr", "M:cr"};
	  private static final String[] sizePaths = {"M:dc", "M:pc", "M:cc"};

	  public static long getCount(NodeImpl ni, int kind) throws StorageException, PathNotFoundException {
	    try {
	      return ni.getRequiredProperty(countPaths[kind]).getLong();
	    } catch (ValueFormatException ve) {
	      throw new WrappedCorruptionException(ve);
	    }
	  }

	  public static VersionVector loadEntries(NodeImpl ni, int kind) throws StorageException {
	    try {
	      // ids and versions are paired by position: entry i gets ids[i] and versions[i].
	      UniqueID[] ids = (UniqueID[]) ni.getRequiredProperty(refPaths[kind]).getValues();
	      Long[] versions = (Long[]) ni.getRequiredProperty(sizePaths[kind]).getValues();
	      VersionVector l = new VersionVector(ids.length);
	      for(int i=0; i<ids.length; i++) {
	        l.add(new VersionedId(ids[i], versions[i].longValue()));
	      }
	      return l;
	    } catch (ValueFormatException ve) {
	      throw new WrappedCorruptionException(ve);
	    } catch (PathNotFoundException e) {
			// A node lacking either property yields an empty vector rather than an error, so
			// addEntry can start from nothing.
			return new VersionVector(0);
	    }
	  }

	  public static void saveCount(NodeImpl ni, long count, int kind) throws StorageException {
	    try {
	      ni.setLongProperty(countPaths[kind], count);
	    } catch (ValueFormatException ve) {
	      throw new WrappedCorruptionException(ve);
	    }
	  }

	  public static void addEntry(NodeImpl ni, UniqueID id, long version, int kind) 
	    throws StorageException {
	    VersionVector list = loadEntries(ni, kind);
	    list.set(id,version);
	    // The whole vector is written back, so both properties are rewritten for every single
	    // entry added.
	    saveEntries(ni, list,kind);
	  }

	  public static void saveInfo(NodeImpl ni, VersionInfo info, int kind) throws StorageException, ValueFormatException {
		  saveEntries(ni,info.getList(),kind);
		  saveCount(ni,info.getSize(),kind);
	  }
		  
	  public static void saveEntriesWithCount(NodeImpl ni, VersionVector list, long count, int kind) 
	    throws StorageException, ValueFormatException {
	    saveEntries(ni, list,kind);
	    saveCount(ni, count,kind);
	  }
	  
	  public static void saveEntries(NodeImpl ni, VersionVector list, int kind) throws StorageException {
	    List entries = list.getEntries();
	    int size = entries.size();
	    Long[] sizes = new Long[size];
	    UniqueID[] ids = new UniqueID[size];
	    for (int i = 0; i < size; i++) {
	      VersionedId e = (VersionedId) entries.get(i);
	      ids[i] = e.id;
	      // The long version is boxed into a Long to fit the multi-valued property array.
	      sizes[i] = e.version;
	    }
	    
	    try {
	      ni.setMultiProperty(refPaths[kind], ids, 9);
	      ni.setMultiProperty(sizePaths[kind], sizes, 3);
	    } catch (ValueFormatException ve) {
	      throw new WrappedCorruptionException(ve);
	    }
	  }	  
}

/*
 * Orders RecordDescriptor objects by ascending file offset and returns -1, 0 or 1; any other
 * element type fails the cast with ClassCastException.
 */
package lordevio;

import java.util.Comparator;

class OffsetComparator implements Comparator {
  RecordStoreImpl owner;
  OffsetComparator(RecordStoreImpl owner) {
    this.owner = owner;
  }
  public int compare(Object o1, Object o2) {
  	RecordDescriptor rd1 = (RecordDescriptor) o1;
    RecordDescriptor rd2 = (RecordDescriptor) o2;      
    if(rd1.getOffset() == rd2.getOffset()) {
    	return 0;
    } else if(rd1.getOffset() > rd2.getOffset()) {
    	return 1;
    } else {
    	return -1;
    }
  }
}

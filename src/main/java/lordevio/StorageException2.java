package lordevio;

/**
 * Storage-level failure. Internal id scans also wrap RecordNotFoundException in it.
 */
public class StorageException2 extends RecordStoreException {
	/**
	 * Creates an empty StorageException.
	 */
	public StorageException2() {
		super();
	}
	/**
	 * Creates a StorageException with no initial
	 * Throwable and a detail message.
	 */
	public StorageException2(String s) {
		super(s);
	}
	/**
	 * Creates a StorageException with chained Throwable
	 * and no detail message
	 */
	public StorageException2(Throwable e) {
		super(e);
	}
	/**
	 * Creates a StorageException with chained Throwable
	 * and a detail message
	 */
	public StorageException2(String s, Throwable e) {
		super(s, e);
	}
}

package lordevio;

/**
 * Thrown when an id has no descriptor in use, or names a reserved record for a read or delete.
 */
public class RecordNotFoundException extends RecordStoreException {
	/**
	 * Creates an empty RecordNotFoundException.
	 */
	public RecordNotFoundException() {
		super();
	}
	/**
	 * Creates a RecordNotFoundException with no initial
	 * Throwable and a detail message.
	 */
	public RecordNotFoundException(String s) {
		super(s);
	}
	/**
	 * Creates a RecordNotFoundException with chained Throwable
	 * and no detail message
	 */
	public RecordNotFoundException(Throwable e) {
		super(e);
	}
	/**
	 * Creates a RecordNotFoundException with chained Throwable
	 * and a detail message
	 */
	public RecordNotFoundException(String s, Throwable e) {
		super(s, e);
	}
}

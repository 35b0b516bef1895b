package lordevio;

/**
 * Common checked base of the store's exceptions, so one catch clause covers both not-found and
 * storage failures.
 */
public abstract class RecordStoreException extends Exception {
	/**
	 * Creates an empty RecordStoreException.
	 */
	public RecordStoreException() {
		super();
	}
	/**
	 * Creates a RecordStoreException with no initial
	 * Throwable and a detail message.
	 */
	public RecordStoreException(String s) {
		super(s);
	}
	/**
	 * Creates a RecordStoreException with chained Throwable
	 * and no detail message
	 */
	public RecordStoreException(Throwable e) {
		super(e);
	}
	/**
	 * Creates a RecordStoreException with chained Throwable
	 * and a detail message
	 */
	public RecordStoreException(String s, Throwable e) {
		super(s, e);
	}
}

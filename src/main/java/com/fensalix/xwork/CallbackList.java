package com.fensalix.xwork;

/** Copy-on-write list of unique callbacks. */
public class CallbackList {
	private static final Object[] EMPTY_ARRAY = new Object[0];
	/**
	 * Equals check mode.
	 * <p>
	 * This mode causes element uniqueness and removal
	 * by invoking {@code equals()} method on existing
	 * list elements.
	 */
	public static final int MODE_EQUALS = 0;
	/**
	 * Identity check mode.
	 * <p>
	 * This mode causes element uniqueness and removal
	 * according to references of elements in the list.
	 */
	public static final int MODE_IDENTITY = 1;
	
	private final boolean identityMode;
	
	/**
	 * Never mutated in place: each change installs a new array. Readers get a consistent snapshot
	 * without locking; writers synchronize so no update is lost.
	 */
	private volatile Object[] items = EMPTY_ARRAY;

	/**
	 * Constructs new list.
	 * <p>
	 * This constructor creates instance
	 * of list in {@link #MODE_EQUALS EQUALS
	 * mode}.
	 */
	public CallbackList() {
		this(MODE_EQUALS);
	}

	/**
	 * Constructs new list.
	 * <p>
	 * This constructor allows creation of the list
	 * with specified comparison mode.
	 *
	 * @param mode Element comparison mode. It may be values
	 * 			of {@link #MODE_EQUALS EQUALS
	 * 			mode} or {@link #MODE_IDENTITY IDENTITY}.
	 * 			All other values are not recognized and
	 * 			cause <code>IllegalArgumentException</code>
	 * 			to be thrown.
	 *
	 */
	public CallbackList(int mode) {
		if (
			mode != MODE_EQUALS &&
			mode != MODE_IDENTITY
		)
		{
			throw new IllegalArgumentException();
		}
		identityMode = (mode == MODE_IDENTITY);
	}

	/**
	 * Adds item to list.
	 * <p>
	 * If {@link #MODE_EQUALS EQUALS
	 * mode} is on this method checks if an equal item
	 * already belongs to the list; if
	 * {@link #MODE_IDENTITY IDENTITY mode}
	 * is on it checks if the same reference belongs to
	 * the list. When such an element is found nothing
	 * changes in the list. Otherwise element is added
	 * at the end of the list.
	 *
	 * @param listener Listener to be added to the list.
	 */
	public synchronized void add(Object listener) {
		// Null is rejected because equals mode calls equals on the argument.
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		
		int oldLength = items.length;
		for (int i=0; i<oldLength; ++i) {
			Object test = items[i];
			boolean elementFound = identityMode ? (listener == test) : (listener.equals(test));
			if (elementFound) {
				return;
			}
		}

		Object[] newArray = new Object[oldLength+1];
		System.arraycopy(items,0,newArray,0,oldLength);
		newArray[oldLength] = listener;
		items = newArray;
	}

	public synchronized void clear() {
		items = EMPTY_ARRAY;
	}

	/**
	 * Returns the live array. Callers must not modify it, and it does not reflect later adds or
	 * removes.
	 */
	public Object[] getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items.length == 0;
	}

	public synchronized void remove(Object callback) {
		if (callback == null) {
			throw new IllegalArgumentException();
		}
		
		int oldLength = items.length;
		for (int i=0; i<oldLength; ++i) {
			Object test = items[i];
			boolean elementFound = identityMode ? (callback == test) : (callback.equals(test));
			if (elementFound) {
				// Removing the only element restores the shared empty array.
				if (oldLength == 1) {
					 items = EMPTY_ARRAY;
				} else {
					Object[] newArray = new Object[oldLength-1];
					// Example: removing index 1 of 4 copies element 0, then elements 2 and 3 into
					// slots 1 and 2.
					System.arraycopy(items,0,newArray,0,i);
					System.arraycopy(items,i+1,newArray,i,oldLength-i-1);
					items = newArray;
				}
				return;
			}
		}
	}

	public int size() {
		return items.length;
	}

}

package lordevio;

/**
 * This class is a wrapper for node ids.
 * New unsaved nodes get negative ids until a real id is assigned.
 */
class NodeId {
	
	/**
	 * Shared by all sessions. Each new id is one lower, so the first is -1, and 0 is never issued
	 * as a new id.
	 */
	private static int counter = 0;
	private int id;
	
	private NodeId(int id) {
		this.id = id;
	}

	static NodeId createNew() {
		// Stops the decrement before it would wrap to a positive value.
		if (counter == Integer.MIN_VALUE)
			throw new RuntimeException("Too many new Nodes in this _session");
		counter--;
		return new NodeId(counter);
	}
	
	boolean isNew() {
		return id < 0;
	}
	
	int getId() {
		if (isNew())
			throw new Error();
		return id;
	}
	
	int getNewId() {
		if (!isNew())
			throw new Error();
		return id;
	}

	/**
	 * Equality is object identity, so list lookups match only the same instance.
	 */
	@Override
	public boolean equals(Object object) {
		return super.equals(object);
	}

	static NodeId ofId(int key) {
		return new NodeId(key);
	}

	void assignId(int id) {
		if (!isNew())
			throw new Error();
		this.id = id;
	}

	boolean hasId(int id2) {
		return	 id == id2;
	}


}

package lordevio;

/**
 * A node type, identified by its name.
 */
public class NodeType {

	String name;

	/**
	 * Equality is not overridden, so types with equal names are distinct objects.
	 */
	public NodeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}

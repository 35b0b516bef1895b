package events;

import java.util.EventObject;

/**
 * A named application event, such as "loggedInLocally".
 */
public class AppEvent extends EventObject {

	private final String name;

	public AppEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

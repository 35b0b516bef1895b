package com.fensalix.db;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listener of a service's state (started, stopped, parameters changed).
 */
public interface ServiceListener extends EventListener {

	/** The state of the service that is the event's source changed. */
	void onStateChanged(EventObject event);
}

package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers named application events to every observer, on the posting thread and in the order
 * the observers were added.
 */
public class EventHub {

	private static final EventHub instance = new EventHub();

	private final List<EventObserver> observers = new CopyOnWriteArrayList<EventObserver>();

	public static EventHub getInstance() {
		return instance;
	}

	public void addObserver(EventObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(EventObserver observer) {
		observers.remove(observer);
	}

	public void postNotification(Object source, String name) {
		AppEvent event = new AppEvent(source, name);
		for (EventObserver observer : observers) {
			observer.onEvent(event);
		}
	}
}

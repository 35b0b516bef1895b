package events;

/**
 * Receives the events posted to the EventHub it was added to.
 */
public interface EventObserver {

	void onEvent(AppEvent event);

}

package ui;

/**
 * A view the user works in. Every sign of user activity resets the idle timer behind the
 * automatic lock.
 */
public interface View {

	void resetIdleTimer();

}

package app.listener;

/**
 * Has one abstract method, so a lambda or method reference can implement it.
 */
public interface ValueListener
{
	//on value set
	void onValue(int value);
}

/*
 * Log provider that prints each message to standard output with a one-letter level prefix; errors
 * also print the throwable and its stack trace.
 */
package lordevio;

import com.fensalix.db.Log;

public class ConsoleLogProvider implements Log.IProvider {
	@Override
	public void debug(String message) {
		System.out.println("D: " + message);
	}

	@Override
	public void error(String message, Throwable t) {
		System.out.println("E: " + message);
		System.out.println(t.toString());
		t.printStackTrace(System.out);
	}

	@Override
	public void info(String message) {
		System.out.println("I: " + message);
	}

	@Override
	public void warning(String message) {
		System.out.println("W: " + message);
	}

}

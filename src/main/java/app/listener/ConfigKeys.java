/*
 * Holds a single private static string constant, reachable only inside this class.
 */
package app.listener;

import androidx.annotation.NonNull;

public final class ConfigKeys
{
	@NonNull
	private static final String KEY = "key";
}

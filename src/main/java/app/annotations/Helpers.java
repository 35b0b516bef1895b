/*
 * Holds one static no-argument method with an empty body, annotated with Kotlin's SinceKotlin.
 */
package app.annotations;

import kotlin.SinceKotlin;

public final class Helpers {

	@SinceKotlin(version = "1.6")
	public static void noOp() {
	}

}

/*
 * Turns ThreadLocalRandom into a Kotlin Random. Each call asks for the current thread's generator,
 * so the range rules and argument checks are those of ThreadLocalRandom.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadLocalRandomAdapter : AbstractPlatformRandom() {

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    override fun nextInt(from: Int, until: Int): Int {
        // "until" is exclusive, and "from" must be less than "until", or an
        // IllegalArgumentException is thrown.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    // Looked up on every access so each thread gets its own instance.
    override val impl: Random
        get() = ThreadLocalRandom.current()
}

/*
 * Tests the Duration-taking functions in DurationTimeKt: debounce and throttle on a timed flow,
 * and withTimeout and withTimeoutOrNull called through their suspend-function form.
 */
package timeouts

import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class DurationTimeKtTest {
    /**
     * Emits 1 and 2 at once, pauses 300 ms, emits 3, then pauses 300 ms before completing.
     */
    private val burst = flow {
        emit(1); emit(2); delay(300)
        emit(3); delay(300)
    }

    /**
     * With 150 ms, 2 replaces 1 within the window and outlasts it in the 300 ms gap, and 3
     * outlasts the trailing pause, giving [2, 3].
     */
    @Test
    fun debounceKeepsTheLastOfEachBurst() = runBlocking {
        assertEquals(listOf(2, 3), DurationTimeKt.debounce(burst, Duration.ofMillis(150)).toList())
    }

    @Test
    fun sampleTakesTheLatestValuePerPeriod() = runBlocking {
        // With 200 ms periods, 2 is the latest value when the first period ends, and 3, emitted at
        // 300 ms, is the latest when the second ends.
        assertEquals(listOf(2, 3), DurationTimeKt.throttle(burst, Duration.ofMillis(200)).toList())
    }

    /**
     * Casts the block to Function2 of scope and continuation, and passes the current continuation
     * as the third argument. suspendCoroutineUninterceptedOrReturn hands back whatever the call
     * returns, either the result or the suspension marker, so the caller resumes normally.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> timeout(d: Duration, orNull: Boolean, block: suspend CoroutineScope.() -> T): T? =
        suspendCoroutineUninterceptedOrReturn { cont ->
            val f = block as Function2<CoroutineScope, Continuation<T>, Any?>
            if (orNull) DurationTimeKt.withTimeoutOrNull(d, f, cont) else DurationTimeKt.withTimeout(d, f, cont)
        }

    @Test
    fun withTimeoutAndWithTimeoutOrNull() = runBlocking {
        // A block inside the limit returns its value; one past it yields null with orNull, and
        // otherwise a TimeoutCancellationException that the catch below swallows.
        assertEquals("done", timeout(Duration.ofSeconds(5), false) { delay(10); "done" })
        assertNull(timeout(Duration.ofMillis(50), true) { delay(5000); "late" })
        try {
            timeout(Duration.ofMillis(50), false) { delay(5000); "late" }
            fail("no timeout")
        } catch (expected: TimeoutCancellationException) {
        }
    }
}

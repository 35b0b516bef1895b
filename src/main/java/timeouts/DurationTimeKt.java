/*
 * Adapts java.time.Duration to kotlinx.coroutines timing functions that take milliseconds: each
 * public method converts its duration through toDelayMillis and forwards to one library call. The
 * suspending ones take an explicit Continuation, the Java-side form of a Kotlin suspend function,
 * and return either a result or the COROUTINE_SUSPENDED marker.
 */
package timeouts;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.TimeoutKt;
import kotlinx.coroutines.selects.OnTimeoutKt;
import kotlinx.coroutines.selects.SelectBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.FlowPreview;

public final class DurationTimeKt {
   @FlowPreview
   @NotNull
   public static final <T> Flow<T> debounce(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
      // debounce emits a value only after the flow stays quiet for the period and rejects negative
      // timeouts; toDelayMillis never returns a negative number.
      return FlowKt.debounce(flow, toDelayMillis(duration));
   }

   @FlowPreview
   @NotNull
   public static final <T> Flow<T> throttle(@NotNull Flow<? extends T> flow, @NotNull Duration duration) {
      // sample emits the most recent value once per fixed period and requires a positive period,
      // so a zero or negative duration, which converts to 0, is not accepted here.
      return FlowKt.sample(flow, toDelayMillis(duration));
   }

   @Nullable
   public static final Object delay(@NotNull Duration duration, @NotNull Continuation<? super Unit> continuation) {
      Object result = kotlinx.coroutines.DelayKt.delay(toDelayMillis(duration), continuation);
      // The marker means the coroutine suspended and must be passed up unchanged; any other value
      // means the delay finished at once and becomes Unit.INSTANCE, the result of a Unit-returning
      // suspend function.
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }

   @Nullable
   public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> continuation) {
      // A zero or negative duration converts to 0, and withTimeout then fails at once with
      // TimeoutCancellationException.
      return TimeoutKt.withTimeout(toDelayMillis(duration), block, continuation);
   }

   @Nullable
   public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, @NotNull Continuation<? super T> continuation) {
      // On timeout the library returns null instead of throwing, so null is ambiguous if the block
      // itself can return null.
      return TimeoutKt.withTimeoutOrNull(toDelayMillis(duration), block, continuation);
   }

   public static final <R> void onTimeout(@NotNull SelectBuilder<? super R> select, @NotNull Duration duration, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block) {
      // The block runs only if no other select clause is chosen within the converted duration.
      OnTimeoutKt.onTimeout(select, toDelayMillis(duration), block);
   }

   // Non-positive durations map to 0, positive sub-millisecond ones round up to 1,
   // and durations whose millisecond count would overflow a long saturate to Long.MAX_VALUE.
   private static final long toDelayMillis(Duration duration) {
      if (duration.compareTo(Duration.ZERO) <= 0) {
         return 0L;
      } else if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
         // For example, 1 nanosecond or exactly 1 ms both give 1, so a tiny positive delay never
         // becomes 0.
         return 1L;
      } else {
         // 9223372036854775 seconds plus 807000000 nanos is exactly Long.MAX_VALUE milliseconds,
         // so from there up the result saturates instead of letting toMillis throw
         // ArithmeticException; below it toMillis truncates, so 1.9 ms gives 1.
         return duration.getSeconds() >= 9223372036854775L && (duration.getSeconds() != 9223372036854775L || duration.getNano() >= 807000000) ? Long.MAX_VALUE : duration.toMillis();
      }
   }
}

/*
 * Declares scheduling of Runnables (immediate, delayed, prioritised, removable) and enqueueing of
 * ProgressTask2 work whose outcome reaches a ResultCallback.
 */
package app.async;

import com.fensalix.xwork.ProgressTask2;

public interface TaskExecutor {
  void postWithPriority(Runnable task, int delay);
  boolean isDispatchNeeded();
  void postDelayed(Runnable runnable);
  void post(Runnable runnable);
  void remove(Runnable runnable);
  void enqueue(ProgressTask2 task, ResultCallback callback);
}

/*
 * Reports how work handed to TaskExecutor.enqueue ended: success carries no value, failure carries
 * its Throwable.
 */
package app.async;

public interface ResultCallback {
  void onSuccess();
  void onError(Throwable throwable);
}

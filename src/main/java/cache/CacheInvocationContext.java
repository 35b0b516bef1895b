/*
 * Extends the per-method cache details with the current call's parameter details, its target
 * object and a typed unwrap.
 */
package cache;

import java.lang.annotation.Annotation;

public interface CacheInvocationContext<A extends Annotation> extends CacheMethodDetails<A> {
  CacheParameterDetails[] getCacheParameters();

  Object getTarget();

  <T> T unwrap(Class<T> cls);
}

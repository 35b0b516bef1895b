/*
 * Adds the call's parameter details and the details of its return parameter to the invocation
 * context.
 */
package cache;

import java.lang.annotation.Annotation;

public interface CacheOperationContext<A extends Annotation> extends CacheInvocationContext<A> {
  CacheParameterDetails[] getParameters();

  CacheParameterDetails getReturnParameter();
}

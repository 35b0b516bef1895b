/*
 * Describes a cached method: its cache annotation typed by A, a name, the reflected Method and its
 * set of annotations.
 */
package cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;

public interface CacheMethodDetails<A extends Annotation> {
  A getCacheAnnotation();

  String getName();

  Method getMethod();

  Set<Annotation> getAnnotations();
}

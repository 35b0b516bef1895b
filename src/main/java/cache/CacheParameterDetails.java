/*
 * Describes one parameter of a call: position, annotations, raw type and value.
 */
package cache;

import java.lang.annotation.Annotation;
import java.util.Set;

public interface CacheParameterDetails {
  int getIndex();

  Set<Annotation> getAnnotations();

  Class<?> getRawType();

  Object getValue();
}

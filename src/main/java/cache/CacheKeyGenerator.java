/*
 * Turns a cache operation context into a key whose equals and hashCode decide matching.
 */
package cache;

import java.lang.annotation.Annotation;

public interface CacheKeyGenerator {
  GeneratedCacheKey generate(CacheOperationContext<? extends Annotation> cacheOperationContext);
}

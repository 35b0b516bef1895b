/*
 * Picks the javax.cache Cache for an invocation context, with K and V inferred at each call site.
 */
package cache;

import java.lang.annotation.Annotation;

import javax.cache.Cache;

public interface CacheResolver {
  <K, V> Cache<K, V> resolveCache(CacheInvocationContext<? extends Annotation> cacheInvocationContext);
}

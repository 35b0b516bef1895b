/*
 * Supplies cache resolvers per method: a general one from any method details, and an exception
 * resolver from details typed by javax.cache's CacheRemoveAll.
 */
package cache;

import java.lang.annotation.Annotation;

import javax.cache.annotation.CacheRemoveAll;

public interface CacheResolverFactory {
  CacheResolver getCacheResolver(CacheMethodDetails<? extends Annotation> cacheMethodDetails);

  CacheResolver getExceptionCacheResolver(CacheMethodDetails<CacheRemoveAll> cacheMethodDetails);
}

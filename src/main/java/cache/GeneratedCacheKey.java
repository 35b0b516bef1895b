/*
 * Serializable cache key that redeclares equals and hashCode, which any hash-based lookup of keys
 * depends on.
 */
package cache;

import java.io.Serializable;

public interface GeneratedCacheKey extends Serializable {
  @Override
  boolean equals(Object obj);

  @Override
  int hashCode();
}

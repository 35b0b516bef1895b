package cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;

/**
 * Allowed on methods and types, and retained so reflection can read it at run time.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheResult {
  /**
   * Being Nonbinding, CDI ignores this member's value when matching interceptor bindings.
   */
  @Nonbinding
  Class<? extends CacheKeyGenerator> cacheKeyGenerator() default CacheKeyGenerator.class;

  @Nonbinding
  Class<? extends CacheResolverFactory> cacheResolverFactory() default CacheResolverFactory.class;

  @Nonbinding
  String cacheName() default "";
}

/*
 * Runtime-retained annotation for methods and types that configures a cache removal through a
 * resolver factory class, a cache name, an after-invocation flag defaulting to true, and two
 * exception-class lists defaulting to empty. Every member is @Nonbinding, so CDI ignores their
 * values when matching interceptor bindings.
 */
package cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheRemove {
	@Nonbinding
	Class<? extends CacheResolverFactory> cacheResolverFactory() default CacheResolverFactory.class;

	@Nonbinding
	String cacheName() default "";

	@Nonbinding
	boolean afterInvocation() default true;

	@Nonbinding
	Class<? extends Throwable>[] evictFor() default { };

	@Nonbinding
	Class<? extends Throwable>[] noEvictFor() default { };
}

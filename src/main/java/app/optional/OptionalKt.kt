package app.optional

import java.util.Optional

/**
 * Unlike getOrElse, the default is evaluated before the call even when a value is present.
 */
@SinceKotlin("1.8")
public fun <T> Optional<out T>.getOrDefault(defaultValue: T): T = if (isPresent) get() else defaultValue

@SinceKotlin("1.8")
public inline fun <T: Any> Optional<out T>.getOrElse(defaultValue: () -> T): T = if (isPresent) get() else defaultValue()

/**
 * An empty optional yields null here instead of throwing NoSuchElementException.
 */
@SinceKotlin("1.8")
public fun <T : Any> Optional<T>.getOrNull(): T? = orElse(null)


/**
 * Returns a single-element [Sequence] containing this optional value,
 * or an empty sequence if optional is empty.
 */
@SinceKotlin("1.8")
public fun <T : Any> Optional<out T>.asSequence(): Sequence<T> = if (isPresent) sequenceOf(get()) else emptySequence()

@SinceKotlin("1.8")
public fun <T: Any> Optional<out T>.toList(): List<T> = if (isPresent) listOf(get()) else emptyList()

@SinceKotlin("1.8")
public fun <T: Any> Optional<out T>.toSet(): Set<T> = if (isPresent) setOf(get()) else emptySet()

/**
 * Appends this optional item, if present, to the given [destination] collection.
 */
@SinceKotlin("1.8")
public fun <T: Any, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C  {
    // Nothing is added when empty, and the same destination is returned either way so calls can be
    // chained.
    if (isPresent) {
        destination.add(get())
    }
    return destination
}

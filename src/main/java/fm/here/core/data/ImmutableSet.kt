/*
 * Shorthands that build persistent sets from varargs, an Iterable or a Sequence.
 */
package fm.here.core.data

import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentSet

fun <T> immutableSetOf(vararg value: T) = persistentSetOf(*value)

fun <T> Iterable<T>.toImmutableSet() = toPersistentSet()

fun <T> Sequence<T>.toImmutableSet() = toPersistentSet()

fun <T> emptyImmutableSet() = persistentSetOf<T>()

/**
 * A null set gives a new empty persistent set, so callers never handle null.
 */
fun <T> PersistentSet<T>?.orEmpty(): PersistentSet<T> = this ?: emptyImmutableSet()

/*
 * Shorthands that build persistent lists from varargs or any Iterable.
 */
package fm.here.core.data

import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

fun <T> immutableListOf(vararg value: T) = persistentListOf(*value)

fun <T> Iterable<T>.toImmutableList() = toPersistentList()

fun <T> emptyImmutableList() = persistentListOf<T>()

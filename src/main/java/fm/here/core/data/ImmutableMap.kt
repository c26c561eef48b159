package fm.here.core.data

import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentMap

/**
 * Results are persistent maps, like the lists and sets beside this file.
 */
fun <K, V> immutableMapOf(vararg pairs: Pair<K, V>) = persistentMapOf(*pairs)

fun <K, V> Map<K, V>.toImmutableMap() = toPersistentMap()

fun <K, V> Iterable<Pair<K, V>>.toImmutableMap() = toMap().toPersistentMap()

fun <K, V> emptyImmutableMap() = persistentMapOf<K, V>()

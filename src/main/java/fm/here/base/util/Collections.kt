package fm.here.base.util

/** Merges the iterables by taking one element from each in turn until all are exhausted. */
fun <T> Iterable<Iterable<T>>.interleave(): List<T> =
    map { it.iterator() }
        .filter { it.hasNext() }
        .toMutableList()
        .let { iterators ->
            buildList {
                // Each pass takes one element from every live iterator, then drops the exhausted
                // ones. Example: [1,2,3] and [a] give 1,a,2,3.
                while (iterators.isNotEmpty()) {
                    iterators
                        .onEach { add(it.next()) }
                        .removeAll { !it.hasNext() }
                }
            }
        }

/** Safely select items from this map that intersect keyset. */
fun <K, V> Map<K, V>.select(keys: Set<K>): List<V> =
    keys.mapNotNull(::get)

package fm.here.ui.features.notifications

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.collections.immutable.PersistentSet

// Emits the entries present in the newer set but not in the older one
internal suspend fun <T> FlowCollector<T>.emitAddedFriends(sets: List<PersistentSet<T>>) {
    // Needs at least two sets, else it throws; any later sets are ignored.
    val (before, after) = sets
    // E.g. {a, b} then {b, c} emits only c.
    emitAll(after.removeAll(before).asFlow())
}

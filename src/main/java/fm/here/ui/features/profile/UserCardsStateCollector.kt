/*
 * Pushes each emitted card list into a produceState scope, so the composable holding that state
 * sees the latest list.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.ProduceStateScope

import fm.here.core.data.BoardId

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.FlowCollector

internal class UserCardsStateCollector(
    private val scope: ProduceStateScope<PersistentList<Pair<BoardId, String>>>
) : FlowCollector<PersistentList<Pair<BoardId, String>>> {
    override suspend fun emit(
        value: PersistentList<Pair<BoardId, String>>
    ) {
        // Each emission replaces the previous value, with no merging.
        scope.value = value
    }
}

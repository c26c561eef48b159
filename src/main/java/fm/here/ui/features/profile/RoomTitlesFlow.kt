/*
 * Adapts the room map source into a title-pair flow. Each collect subscribes to the source and
 * routes every emission through RoomTitlesCollector for the given ids.
 */
package fm.here.ui.features.profile

import fm.here.core.data.BoardId
import fm.here.core.features.room.data.Room

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RoomTitlesFlow(
    private val source: Flow<PersistentMap<BoardId, Room>>,
    private val ids: List<BoardId>
) : Flow<PersistentList<Pair<BoardId, String>>> {
    /**
     * This collection completes or fails exactly when the source collection does.
     */
    override suspend fun collect(
        collector: FlowCollector<PersistentList<Pair<BoardId, String>>>
    ) = source.collect(RoomTitlesCollector(collector, ids))
}

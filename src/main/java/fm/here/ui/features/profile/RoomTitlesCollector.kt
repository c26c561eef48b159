/*
 * Turns each room map snapshot into a list of board id and title pairs and forwards it downstream.
 */
package fm.here.ui.features.profile

import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableList
import fm.here.core.features.room.data.Room

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

internal class RoomTitlesCollector(
    private val collector: FlowCollector<PersistentList<Pair<BoardId, String>>>,
    private val ids: List<BoardId>
) : FlowCollector<PersistentMap<BoardId, Room>> {
    /**
     * Output follows the order of ids, not the map. With ids a and b where only a has a room, the
     * result pairs a with its title and b with an empty title.
     */
    override suspend fun emit(
        value: PersistentMap<BoardId, Room>
    ) = collector.emit(
        ids.map { boardId ->
            boardId to value.get(boardId)?.title.orEmpty()
        }.toImmutableList()
    )
}

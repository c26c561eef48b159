/*
 * Combines several room flows into one map of rooms keyed by id and re-emits the whole map
 * whenever any of those flows emits.
 */
package fm.here.core.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class RoomsByIdFlow(
    private val flowArray: Array<Flow<ResultWithError<Room, RoomError>>>,
) : Flow<PersistentMap<BoardId, Room>> {
    override suspend fun collect(collector: FlowCollector<PersistentMap<BoardId, Room>>) {
        // combine emits only after every flow has produced a first value; rooms with no result are
        // dropped, and when two rooms share an id, the one later in the array wins.
        val combinedFlow = combine(*flowArray) { roomsArray ->
            roomsArray
                .mapNotNull {
                    it.result
                }
                .associateBy { it.id }
                .toImmutableMap()
        }

        combinedFlow.collect(collector)
    }
}

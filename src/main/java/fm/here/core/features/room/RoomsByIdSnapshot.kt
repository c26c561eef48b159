/*
 * Builds the same id-keyed room map as the flow version, but synchronously, from the current value
 * of each state flow.
 */
package fm.here.core.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.StateFlow

internal class RoomsByIdSnapshot(
    private val flows: List<StateFlow<ResultWithError<Room, RoomError>>>,
) : () -> PersistentMap<BoardId, Room> {
    override fun invoke(): PersistentMap<BoardId, Room> {
        // Each value is read once per call, so the map is a snapshot; rooms with no result are
        // skipped, and a duplicate id keeps the later flow's room.
        return flows.map { roomWithError -> roomWithError.value }
            .mapNotNull { roomWithError ->
                roomWithError.result
            }
            .associateBy { it.id }
            .toImmutableMap()
    }
}

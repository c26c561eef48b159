/*
 * Turns each chat sounds response from the source into core default chat sounds, emitting one list
 * per upstream value.
 */
package fm.here.core.features.room

import fm.here.core.features.room.data.RoomChatSound
import fm.here.core.features.room.data.toCore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.RoomChatSoundsResponse

internal class DefaultChatSoundsFlow(private val source: Flow<Result<RoomChatSoundsResponse>>) : Flow<List<RoomChatSound>> {
    override suspend fun collect(collector: FlowCollector<List<RoomChatSound>>) {
        source.collect {
            // A failed Result or a null field becomes an empty list rather than an exception.
            val roomChatSounds = it.getOrNull()?.defaultChatSounds.orEmpty()
            collector.emit(roomChatSounds.toCore())
        }
    }
}

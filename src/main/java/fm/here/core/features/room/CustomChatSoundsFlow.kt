/*
 * Turns each room emission from the source flow into that room's custom chat sounds, emitting one
 * list per upstream value.
 */
package fm.here.core.features.room

import fm.here.base.data.ResultWithError
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError
import fm.here.core.features.room.data.RoomChatSound
import fm.here.core.features.room.data.toRoomChatSounds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CustomChatSoundsFlow(private val source: Flow<ResultWithError<Room, RoomError>>) : Flow<List<RoomChatSound>> {
    override suspend fun collect(collector: FlowCollector<List<RoomChatSound>>) {
        source.collect { roomWithError ->
            val customSounds = roomWithError.result?.customChatSounds.orEmpty()

            collector.emit(customSounds.toRoomChatSounds())
        }
    }
}

/*
 * Forwards each room data message to the room event handler held in the mutable state.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.MutableState
import fm.here.core.features.room.data.RoomDataMessage
import kotlinx.coroutines.flow.FlowCollector

internal class SendDataMessageCollector(
    private val sendState: MutableState<(Room.Event) -> Unit>,
) : FlowCollector<RoomDataMessage> {
    override suspend fun emit(value: RoomDataMessage) {
        // The handler is read on every message, so swapping the state's function redirects later
        // messages.
        sendState.value(Room.Event.DataMessageReceived(value))
    }
}

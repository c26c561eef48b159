/*
 * Sends a reaction to the room, then replays it through presentSend as a data message whose sender
 * is the current user.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.MutableState

import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent

internal suspend fun presentReaction(
    presenter: RoomPresenter,
    reactionEvent: RoomEvent.Reaction,
    sendState: MutableState<(Room.Event) -> Unit>
) {
    // Runs first, so if sending throws, the local replay below never happens.
    presenter.roomEventRepository.send(reactionEvent)

    // Deliver the reaction locally as if it had been received
    RoomPresenter.presentSend(
        sendState,
        Room.Event.DataMessageReceived(
            RoomDataMessage(
                senderId = presenter.userId,
                event = reactionEvent
            )
        )
    )
}

/*
 * Handles a SendDataEvent. When the event's sendBackToCanvas flag is set, the room event is first
 * applied to the local canvas states through presentHandleDataMessage, attributed to the current
 * user. In either case it is then sent through the room event repository.
 */
package fm.here.ui.features.room

import fm.here.core.features.room.data.RoomDataMessage
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.shared.particles.PartyJsParticlesSpawner

import kotlinx.coroutines.CoroutineScope

internal suspend fun presentSendDataEvent(
    event: Room.Event,
    presenter: RoomPresenter,
    elementsState: BoardElementsState,
    reactions: RoomReactionsState,
    headHands: RoomHeadHandsState,
    drawingsState: RoomDrawingsState,
    particles: PartyJsParticlesSpawner,
    viewport: BoardViewportState,
    scope: CoroutineScope,
    cursors: RoomCursorsState
) {
    // Shadows the parameter with the cast type; a non-SendDataEvent argument throws
    // ClassCastException.
    val event = (event as Room.Event.SendDataEvent)

    if (event.sendBackToCanvas) {
        presentHandleDataMessage(
            elementsState,
            reactions,
            headHands,
            drawingsState,
            particles,
            viewport,
            scope,
            cursors,
            RoomDataMessage(
                senderId = presenter.userId,
                event = event.roomEvent
            )
        )
    }

    // Comes after local handling, so the canvas states are updated before this send call runs.
    presenter.roomEventRepository.send(event.roomEvent)
}

/*
 * Canvas drawing events: forwarding a room event with an echo-back flag, adding a line to an
 * artboard element, and signalling a drawn canvas line.
 */
package fm.here.ui.features.room.canvas.state

import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.Line
import fm.here.core.features.room.data.RoomEvent

sealed interface DrawingEvent {

    data class SendDataEvent(
        val roomEvent: RoomEvent,
        val sendBackToCanvas: Boolean
    ) : DrawingEvent

    data class AddArtboardLine(
        val elementId: BoardElementId,
        val lineId: Int,
        val line: Line
    ) : DrawingEvent

    data object OnCanvasLineDrawn : DrawingEvent
}

/*
 * Appends a line to an artboard's lines and saves the result through the board repository, after
 * logging a line-drawn analytics event marked as not temporary.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.room.canvas.state.DrawingEvent
import kotlinx.collections.immutable.PersistentList

internal suspend fun RoomPresenter.addArtboardLineEffect(
    event: DrawingEvent,
    elements: State<PersistentList<BoardElement>>
){
    analytics.roomLineDrawn(temporary = false)
    val artboard =
        elements.value.firstOrNull { it.id == (event as DrawingEvent.AddArtboardLine).elementId } as? BoardElement.Artboard
    // If no element has the event's id, or the match is not an artboard, newLines is null and
    // nothing is saved, though the analytics event was already sent.
    val newLines = artboard?.lines?.plus((event as DrawingEvent.AddArtboardLine).lineId to event.line)
    if (newLines != null) {
        boardElementRepository.updateArtboardLines(
            elementId = (event as DrawingEvent.AddArtboardLine).elementId,
            lines = newLines,
            boardId = screen.roomId
        )
    }
}

/*
 * Creates a decor element on the room's board from a PostDecor event, sized from the decor's width
 * and stacked at the next z-index, then logs the decor's category to analytics.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State

import fm.here.ui.features.board.state.BoardViewportState

internal suspend fun presentPostDecor(
    presenter: RoomPresenter,
    event: Room.Event,
    nextZIndex: State<Int>
) {
    presenter.boardElementRepository
        .createDecorElement(
            boardId = presenter.screen.roomId,
            url = (event as Room.Event.PostDecor).decor.url.stringValue,
            size = event.decor.size.width.toLong(),
            zIndex = nextZIndex.value,
            boundsForSize = { size ->
                BoardViewportState.computeBoundsForNewElement(
                    size,
                    event.viewport
                )
            }
        )
        .result?.let {
            // Reached only when the repository call returns a non-null result.
            presenter.analytics.roomDecorAdded(event.decor.category)
        }
}

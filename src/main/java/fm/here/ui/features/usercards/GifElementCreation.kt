/*
 * Adds a GIF chosen in the picker to the card's board at the supplied next z-index. It reports the
 * addition to analytics only when creation succeeds.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.State
import fm.here.base.data.onSuccess
import fm.here.core.features.giphy.data.toAnalyticsBoardElementType
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.gifpicker.GifPicker

internal suspend fun gifElementCreation(
    presenter: EditUserCardPresenter,
    result: GifPicker.Result,
    nextZIndex: State<Int>,
    cardState: UserCard.State,
) {
    // Bounds are computed from the content size when the callback runs, and the viewport bounds
    // must be known by then or the !! throws.
    presenter.boardElementRepository.createGiphyElement(
        boardId = presenter.cardId,
        resource = result.giphyResource,
        zIndex = nextZIndex.value,
        boundsForSize = { size ->
            cardState.viewport.bounds!!
                .let { BoardViewportState.computeBoundsForNewElement(contentSize = size, boardCanvasSize = it) }
        },
    ).onSuccess {
        EditUserCardPresenter.boardElementAdded(
            analytics = presenter.analytics,
            presenter = presenter,
            element = result.giphyResource.toAnalyticsBoardElementType(),
        )
    }
}

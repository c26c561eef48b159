/*
 * Adds a picked image to the card's board at the supplied next z-index. It records an Image
 * analytics event only after creation succeeds.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.State
import fm.here.base.data.onSuccess
import fm.here.core.analytics.Analytics
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.imagepicker.PickedMedia

internal suspend fun imageElementCreation(
    presenter: EditUserCardPresenter,
    media: PickedMedia,
    nextZIndex: State<Int>,
    cardState: UserCard.State,
) {
    // The image's placement comes from its content size and the current viewport bounds, which
    // must be non-null when the callback runs.
    presenter.boardElementRepository.createImageElement(
        boardId = presenter.cardId,
        photo = media.uri,
        boundsForSize = { size ->
            cardState.viewport.bounds!!
                .let { BoardViewportState.computeBoundsForNewElement(contentSize = size, boardCanvasSize = it) }
        },
        zIndex = nextZIndex.value,
    ).onSuccess {
        EditUserCardPresenter.boardElementAdded(
            analytics = presenter.analytics,
            presenter = presenter,
            element = Analytics.BoardElementType.Image,
        )
    }
}

/*
 * Sends an element to the back by giving it the supplied previous z-index on the card's board.
 */
package fm.here.ui.features.usercards

import androidx.compose.runtime.State

internal suspend fun moveToBackUpdate(
    presenter: EditUserCardPresenter,
    event: EditUserCard.Event.MoveToBack,
    prevZIndex: State<Int>,
) {
    presenter.boardElementRepository.updateZIndex(
        elementId = event.elementId,
        zIndex = prevZIndex.value,
        boardId = presenter.cardId,
    )
}

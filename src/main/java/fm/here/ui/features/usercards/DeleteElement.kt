/*
 * Removes one element from the board whose id is the presenter's card id.
 */
package fm.here.ui.features.usercards

internal suspend fun deleteElement(
    presenter: EditUserCardPresenter,
    event: EditUserCard.Event.Delete,
) {
    presenter.boardElementRepository.delete(boardId = presenter.cardId, elementId = event.elementId)
}

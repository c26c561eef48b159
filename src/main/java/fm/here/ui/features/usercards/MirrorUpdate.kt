package fm.here.ui.features.usercards

/**
 * The new value comes from the cardState passed in and is not read back from the repository.
 */
internal suspend fun mirrorUpdate(
    presenter: EditUserCardPresenter,
    cardState: UserCard.State,
    event: EditUserCard.Event.Mirror,
) {
    // Toggles the current mirror state; an element that is not found counts as not mirrored.
    val isMirrored = cardState.elements.elements
        .firstOrNull { it.element.id == event.elementId }?.element?.isMirrored ?: false
    presenter.boardElementRepository.updateIsMirrored(
        elementId = event.elementId,
        isMirrored = !isMirrored,
        boardId = presenter.cardId,
    )
}

/*
 * Saves a moved, resized or rotated board element by passing its new bounds and rotation angle to
 * the repository for this room.
 */
package fm.here.ui.features.room

import fm.here.ui.features.board.state.BoardElementsState

internal suspend fun RoomPresenter.updateElementTransformEffect(
    event: BoardElementsState.Event){
    // Any event other than UpdateElementTransform makes this cast throw.
    boardElementRepository.updateElementTransform(
        boardId = screen.roomId,
        elementId = (event as BoardElementsState.Event.UpdateElementTransform).id,
        rect = event.bounds,
        angle = event.rotation
    )
}

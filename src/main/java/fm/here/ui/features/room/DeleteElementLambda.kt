/*
 * Deletes the element named by a delete-element event from this room's board.
 */
package fm.here.ui.features.room

internal suspend fun RoomPresenter.deleteElementLambda(event: Room.Event) {
  boardElementRepository.delete(
    boardId = screen.roomId,
    elementId = (event as Room.Event.DeleteElement).elementId,
  )
}

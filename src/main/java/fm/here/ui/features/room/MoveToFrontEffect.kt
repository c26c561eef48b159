/*
 * Brings an element forward by writing the caller's next z-index for it.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State

suspend fun moveToFrontEffect(presenter: RoomPresenter, event: Room.Event, nextZIndex: State<Int>) {
    // The state value is read once, when the effect runs.
    presenter.boardElementRepository.updateZIndex(
        (event as Room.Event.MoveToFront).elementId,
        nextZIndex.value,
        presenter.screen.roomId,
    )
}

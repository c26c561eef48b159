/*
 * Sends an element backward by writing the caller's previous z-index for it.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State

suspend fun moveToBackEffect(presenter: RoomPresenter, event: Room.Event, prevZIndex: State<Int>) {
    // The state value is read once, when the effect runs.
    presenter.boardElementRepository.updateZIndex(
        (event as Room.Event.MoveToBack).elementId,
        prevZIndex.value,
        presenter.screen.roomId,
    )

}

/*
 * Wraps a mutable state holding a send function, so that each event is passed together with that
 * state to the presenter's presentSend.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.MutableState

private class RoomPresenterSendFunction(
    private val sendState: MutableState<(Room.Event) -> Unit>
) : (Room.Event) -> Unit {

    override fun invoke(p1: Room.Event): Unit {
        return RoomPresenter.presentSend(sendState, p1)
    }
}

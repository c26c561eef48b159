package fm.here.ui.features.room

import androidx.compose.runtime.MutableState

/**
 * Forwards overlay events to the send function currently held in [sendState].
 * */
class OverlayStateSendFunction(
    private val sendState: MutableState<(Room.Event) -> Unit>,
) : (Room.Event) -> Unit {
    /**
     * Passes the state itself, not its value, so a replaced send function is used.
     */
    override fun invoke(event: Room.Event) = RoomPresenter.presentSend(sendState, event)
}

/*
 * Drives a head-hand gesture from a joystick. On a press it selects the tool and gives a
 * long-press haptic. It then streams the joystick offset, converted by the viewport into a board
 * delta, to the head-hands state until the coroutine is cancelled, and unselects the tool however
 * it ends.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import fm.here.core.data.BpOffset
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import kotlinx.coroutines.flow.collectLatest

/**
 * While pressed, selects the head-hand tool and forwards joystick offsets to [RoomHeadHandsState].
 * The tool is unselected again once collection ends.
 */
internal class HeadHandGestureHandler(
    private val headHands: RoomHeadHandsState,
    private val type: RoomEvent.HandPosition.HandType,
    private val haptics: HapticFeedback,
    private val joystick: JoystickToolState,
    private val viewport: BoardViewportState,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(pressed: Boolean) {
        // A release does nothing here; the gesture ends only when the running press call is
        // cancelled.
        if (!pressed) return
        headHands.onHeadHandToolSelected(type)
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)

        try {
            snapshotFlow {
                viewport.toBoardDelta(joystick.offset)
            }.collectLatest { delta ->
                headHands.onGesture(delta, type)
            }
        } finally {
            // Runs on cancellation too, so the tool never stays selected.
            headHands.onHeadHandToolUnselected()
        }
    }
}

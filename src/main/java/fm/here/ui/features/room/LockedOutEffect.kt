/*
 * Reacts to a touch on locked content: a long-press haptic, then the overlay's lock indicator.
 */
package fm.here.ui.features.room

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import fm.here.ui.features.room.overlay.RoomOverlayState

suspend fun lockedOutEffect(hapticFeedback: HapticFeedback, overlayState: RoomOverlayState, event: Room.Event) {
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    // The event's touchedAt value is passed to the overlay unchanged.
    overlayState.showLock((event as Room.Event.OnLockedOut).touchedAt)

}

/*
 * Saves an element's lock flag for the current room, then plays a long-press haptic.
 */
package fm.here.ui.features.room

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

suspend fun lockElementEffect(presenter: RoomPresenter, event: Room.Event, hapticFeedback: HapticFeedback) {
    presenter.boardElementRepository.updateIsLocked(
        presenter.screen.roomId,
        (event as Room.Event.LockElement).elementId,
        event.lock,
    )
    // Runs only after the suspending update returns, so a thrown update skips it.
    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)

}

package fm.here.ui.features.notifications

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object NotificationOverlayUi : Ui<NotificationOverlay.State> {
    @Composable
    override fun Content(state: NotificationOverlay.State, modifier: Modifier) {
        // Only the Authed state draws the overlay; every other state renders nothing.
        when (state) {
            is NotificationOverlay.State.Authed -> {
                NotificationOverlayContent(state, modifier)
            }
            else -> {}
        }
    }
}

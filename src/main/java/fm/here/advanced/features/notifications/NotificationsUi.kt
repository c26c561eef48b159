package fm.here.advanced.features.notifications

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless: all rendering comes from the State passed in.
 */
object NotificationsUi : Ui<Notifications.State> {

    @Composable
    override fun Content(state: Notifications.State, modifier: Modifier) {
        NotificationContent(state, modifier)
    }
}

/*
 * Renders the notifications screen. It has a top bar with back navigation, a switch for
 * notifications on this device, and two rows showing the current token and the profile's token.
 * NotificationsUi only delegates to NotificationContent, which reads State and sends events back
 * to the presenter through state.send.
 */
package fm.here.advanced.features.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.notification.NotificationManager
import fm.here.design.components.Scaffold
import fm.here.design.components.StaticRow
import fm.here.design.components.SwitchRow
import fm.here.design.components.TopBar
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews

/**
 * A stateless singleton: all data arrives through the State that Circuit passes in.
 */
object NotificationsUi : Ui<Notifications.State> {

    @Composable
    override fun Content(state: Notifications.State, modifier: Modifier) {
        NotificationContent(state, modifier)
    }
}

@Composable
internal fun NotificationContent(
    state: Notifications.State,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopBar(
                title = "Notifications",
                onBackClick = { state.send(Notifications.Event.GoBack) },
                modifier = Modifier.padding(it)
            )
        },
        content = { contentPadding ->
            Column(modifier = Modifier.padding(contentPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                SwitchRow(
                    text = "Enabled on this device:\n(resets on app launch)",
                    checked = state.notificationManagerState == NotificationManager.State.Enabled,
                    onCheckedChange = { state.send(Notifications.Event.ToggleEnabledOnThisDevice) },
                    maxLines = 2,
                    enabled = state.notificationManagerState != NotificationManager.State.NotSupported
                )

                StaticRow(
                    text = "currentNotificationToken: ${state.currentNotificationToken}",
                    maxLines = Int.MAX_VALUE
                )

                StaticRow(
                    text = "profileNotificationToken: ${state.profileNotificationToken}",
                    maxLines = Int.MAX_VALUE
                )

            }

        }
    )
}

@ScreenPreviews
@Composable
private fun NotificationContentPreview() {
    PreviewSurface {
        // A no-op send drops every event. All other State fields come from EMPTY.
        NotificationContent(state = Notifications.State.EMPTY.copy(send = {}))
    }
}

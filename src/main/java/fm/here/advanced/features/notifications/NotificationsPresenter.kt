/*
 * Builds the notifications screen state by collecting three state flows, two from the notification
 * manager and one from the user profile repository. UI events are routed back to the navigator or
 * the manager. Each recomposition returns a fresh State holding the latest values and a send
 * callback.
 */
package fm.here.advanced.features.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.notification.NotificationManager
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch

class NotificationsPresenter(
    private val navigator: Navigator,
    private val notificationManager: NotificationManager.Authed,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<Notifications.State> {

    @Composable
    override fun present(): Notifications.State {
        // The toggle suspend call runs in this scope. Compose cancels the scope when present
        // leaves composition.
        val scope = rememberCoroutineScope()

        val notificationManagerState by rememberStateFlowAsState {
            notificationManager.state
        }

        val currentNotificationToken by rememberStateFlowAsState {
            notificationManager.token
        }

        val profileNotificationToken by rememberStateFlowAsState {
            // The token is null while the profile result is absent, so the UI shows null until a
            // profile is available.
            userProfileRepository.observe().mapState { it.result?.notificationToken }
        }

        return Notifications.State(
            notificationManagerState = notificationManagerState,
            currentNotificationToken = currentNotificationToken,
            profileNotificationToken = profileNotificationToken,
        ) { event ->
            when (event) {
                is Notifications.Event.GoBack -> navigator.pop()
                is Notifications.Event.ToggleEnabledOnThisDevice -> scope.launch { notificationManager.toggle() }
            }
        }
    }
}

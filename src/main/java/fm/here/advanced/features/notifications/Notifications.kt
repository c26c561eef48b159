/*
 * Declares the notifications screen's state and events. The state carries the notification
 * manager's state, two nullable tokens and a send callback. The two events, GoBack and
 * ToggleEnabledOnThisDevice, go out through send.
 */
package fm.here.advanced.features.notifications

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.notification.NotificationManager

object Notifications {

    data class State(
        val notificationManagerState: NotificationManager.State,
        val currentNotificationToken: String?,
        val profileNotificationToken: String?,
        val send: (Event) -> Unit,
    ) : CircuitUiState {

        companion object {

            /**
             * A default for when nothing is known: notifications NotSupported, no tokens, and a
             * send that ignores every event. Callers copy it to fill in fields.
             */
            val EMPTY = State(
                notificationManagerState = NotificationManager.State.NotSupported,
                currentNotificationToken = null,
                profileNotificationToken = null,
                send = {},
            )
        }
    }

    sealed interface Event : CircuitUiEvent {

        data object GoBack : Event

        data object ToggleEnabledOnThisDevice : Event
    }
}

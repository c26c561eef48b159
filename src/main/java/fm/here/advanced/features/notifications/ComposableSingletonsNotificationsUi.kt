/*
 * Keeps one shared composable lambda that draws NotificationContent from the EMPTY state, with
 * both tokens replaced by sample strings.
 */
package fm.here.advanced.features.notifications

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNotificationsUi {

    // Notification content filled with sample tokens
    val notificationContentLambda: @Composable () -> Unit = {
        NotificationContent(
            Notifications.State.EMPTY.copy(
                currentNotificationToken = "current_notification_token",
                profileNotificationToken = "profile_notification_token",
            ),
        )
    }
}

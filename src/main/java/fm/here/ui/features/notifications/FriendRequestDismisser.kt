/*
 * Dismisses the notification held in state only when it is a friend request whose userId equals
 * the given new friend ID; any other notification is left untouched.
 */
package fm.here.ui.features.notifications

import androidx.compose.runtime.MutableState
import fm.here.base.data.UserId

internal class FriendRequestDismisser(
    private val notification: MutableState<NotificationOverlay.State.NotificationData>,
    private val dismissNotification: () -> Unit,
) {
    suspend operator fun invoke(newFriendId: UserId) {
        val notificationData = notification.value
        if (notificationData is NotificationOverlay.State.NotificationData.FriendRequest && notificationData.userId == newFriendId) {
            dismissNotification()
        }
    }
}

/*
 * Turns each received user ID into a FriendAccepted notification paired with authed.userId and
 * queues it.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

internal class FriendAcceptedCollector(
    private val notificationQueue: MutableSharedFlow<NotificationData>,
    private val authed: NotificationOverlayPresenter.Authed,
) : FlowCollector<UserId> {
    override suspend fun emit(value: UserId) {
        // tryEmit does not suspend, so a notification the full queue cannot take is dropped.
        notificationQueue.tryEmit(NotificationData.FriendAccepted(authed.userId, value))
    }
}

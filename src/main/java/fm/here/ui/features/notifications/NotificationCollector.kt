/*
 * Collects notifications into a shared Compose state and controls what the overlay shows and for
 * how long. Each item is checked against the friend list, the priority of what is showing and the
 * chat on screen before it replaces the state. Emit then suspends until the item's minimum show
 * time passes or the state returns to None, so upstream cannot push the next item sooner.
 */
package fm.here.ui.features.notifications

import androidx.compose.runtime.MutableState
import fm.here.core.data.orEmpty
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

class NotificationCollector<T> internal constructor(
    private val authed: NotificationOverlayPresenter.Authed,
    private val dismissNotification: () -> Unit,
    private val scope: CoroutineScope,
    private val notification: MutableState<NotificationData>
) : FlowCollector<NotificationData> {
    override suspend fun emit(value: NotificationData) {
        // A request from someone already in the friend list is stale, so the overlay is dismissed
        // instead.
        if (value is NotificationData.FriendRequest && authed.friendsRepository.friendIds.value.result.orEmpty()
                .contains(value.userId)
        ) {
            dismissNotification()
            return
        }
        // Items with lower priority than the current one are dropped; equal or higher priority
        // replaces it.
        if (value.priority < notification.value.priority) {
            return
        }
        if (value is NotificationData.FriendAccepted) {
            authed.preloadAvatar(value.newFriendId)
        }
        val isCurrentScreenThisNotification = when (value) {
            is NotificationData.DmCall -> isCurrentScreenThisChat(authed.navigator, value.chat)
            NotificationData.None -> false
            is NotificationData.Message -> isCurrentScreenThisChat(authed.navigator, value.chat)
            is NotificationData.FriendRequest -> false
            is NotificationData.FriendAccepted -> false
        }
        if (isCurrentScreenThisNotification) {
            return
        }
        notification.value = value
        // Wait until the minimum show time has passed or the notification has been dismissed
        val jobs = listOf(
                scope.launch {
                    delay(value.minShowTime)
                },
                scope.launch {
                    // Polls every 500 ms until the state is reset to None.
                    while (notification.value != NotificationData.None) {
                        delay(500)
                    }
                }
            )
        try {
            select {
                jobs.onEach { deferred ->
                    deferred.onJoin { }
                }
            }
        } finally {
            // Cancelling both jobs stops the one that lost the select, and also cleans up if emit
            // itself is cancelled.
            jobs.forEach { it.cancel() }
        }
    }
}

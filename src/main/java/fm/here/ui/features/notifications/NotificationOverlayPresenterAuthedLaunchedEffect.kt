/*
 * Drains the notification queue one item at a time. Each item dismisses whatever is showing and is
 * then written into notificationState, the Compose state that holds the current notification.
 */
package fm.here.ui.features.notifications

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

@Suppress("ktlint:standard:function-naming")
class NotificationOverlayPresenterAuthedLaunchedEffect
    constructor(
        private val notificationQueue: MutableSharedFlow<NotificationOverlay.State.NotificationData>,
        private val authed: NotificationOverlayPresenter.Authed,
        private val dismissNotification: () -> Unit,
        private val notificationState: MutableState<NotificationOverlay.State.NotificationData?>,
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            // Collecting a MutableSharedFlow never completes on its own, so this call suspends
            // until its coroutine is cancelled.
            notificationQueue.collect { notificationData ->
                // Clear the current notification before showing the next one from the queue.
                dismissNotification()
                // Writing a MutableState value lets Compose readers of notificationState pick up
                // the new item.
                notificationState.value = notificationData
            }
        }
    }

package fm.here.ui.features.notifications

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

class NotificationQueueCollector(private val notificationQueue: MutableSharedFlow<NotificationOverlay.State.NotificationData>) : FlowCollector<NotificationOverlay.State.NotificationData> {
	override suspend fun emit(value: NotificationOverlay.State.NotificationData) {
		// Messages are offered without suspending; every other notification waits for the queue.
		if (value is NotificationOverlay.State.NotificationData.Message) {
			// When the queue cannot take it without suspending, tryEmit returns false and this
			// Message is dropped.
			notificationQueue.tryEmit(value)
		} else {
			notificationQueue.emit(value)
		}
	}
}

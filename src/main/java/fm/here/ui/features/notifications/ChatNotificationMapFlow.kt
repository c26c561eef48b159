/*
 * Exposes the upstream ChatNotifications as NotificationData by collecting it through
 * ChatNotificationMapCollector afresh on every collect call, one output per input.
 */
package fm.here.ui.features.notifications

import fm.here.core.features.chat.data.ChatNotification
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatNotificationMapFlow(private val upstream: Flow<ChatNotification>) : Flow<NotificationData> {
	override suspend fun collect(collector: FlowCollector<NotificationData>) {
		upstream.collect(ChatNotificationMapCollector(collector))
	}
}

/*
 * Turns each ChatNotification into exactly one NotificationData, in upstream order: Invite content
 * becomes a DmCall, and all other content becomes a plain Message.
 */
package fm.here.ui.features.notifications

import fm.here.core.features.chat.data.ChatNotification
import fm.here.core.features.chat.data.MessageContent
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.flow.FlowCollector

class ChatNotificationMapCollector(private val downstream: FlowCollector<NotificationData>) : FlowCollector<Any?> {
	override suspend fun emit(value: Any?) {
		val notification = value as ChatNotification

		// The smart-cast Invite is passed into DmCall, so collectors further down need not cast it
		// again.
		val data = when (val content = notification.message.content) {
			is MessageContent.Invite -> NotificationData.DmCall(notification.chat, notification.message, content)
			else -> NotificationData.Message(notification.chat, notification.message)
		}

		downstream.emit(data)
	}
}

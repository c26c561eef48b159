/*
 * Passes each ChatNotification on to the downstream collector unless its message's userId equals
 * authed.userId; those notifications are dropped with nothing emitted.
 */
package fm.here.ui.features.notifications

import fm.here.core.features.chat.data.ChatNotification
import kotlinx.coroutines.flow.FlowCollector

class AuthedChatNotificationFilterCollector(
	private val downstream: FlowCollector<ChatNotification>,
	private val authed: NotificationOverlayPresenter.Authed,
) : FlowCollector<Any?> {
	override suspend fun emit(value: Any?) {
		// Declared over Any? but expects ChatNotification, so any other value throws
		// ClassCastException here.
		val notification = value as ChatNotification

		// Skip notifications about the signed-in user's own messages.
		if (notification.message.userId != authed.userId) {
			downstream.emit(notification)
		}
	}
}

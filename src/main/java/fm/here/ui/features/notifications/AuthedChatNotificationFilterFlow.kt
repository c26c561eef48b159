/*
 * Wraps the upstream so collectors only see notifications whose sender is not authed.userId.
 */
package fm.here.ui.features.notifications

import fm.here.core.features.chat.data.ChatNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AuthedChatNotificationFilterFlow(
	private val upstream: Flow<ChatNotification>,
	val authed: NotificationOverlayPresenter.Authed,
) : Flow<ChatNotification> {
	override suspend fun collect(collector: FlowCollector<ChatNotification>) {
		// Each collect call starts a fresh upstream collection with a new filtering collector.
		upstream.collect(AuthedChatNotificationFilterCollector(collector, authed))
	}
}

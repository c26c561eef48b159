/*
 * Turns a flow of user ids into FriendRequest notification data by collecting upstream through
 * UserIdFriendRequestMapCollector afresh on every collect call.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFriendRequestMapFlow(
	private val upstream: Flow<UserId>,
) : Flow<NotificationData.FriendRequest> {
	override suspend fun collect(collector: FlowCollector<NotificationData.FriendRequest>) {
		upstream.collect(UserIdFriendRequestMapCollector(collector))
	}
}

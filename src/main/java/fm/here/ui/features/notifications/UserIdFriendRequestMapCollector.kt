/*
 * Wraps each UserId from upstream in a NotificationData.FriendRequest, one per id; a value that is
 * not a UserId throws at the cast.
 */
package fm.here.ui.features.notifications

import fm.here.base.data.UserId
import fm.here.ui.features.notifications.NotificationOverlay.State.NotificationData
import kotlinx.coroutines.flow.FlowCollector

class UserIdFriendRequestMapCollector(
	private val downstream: FlowCollector<NotificationData.FriendRequest>,
) : FlowCollector<Any?> {
	override suspend fun emit(value: Any?) {
		val id = value as UserId

		downstream.emit(NotificationData.FriendRequest(id))
	}
}

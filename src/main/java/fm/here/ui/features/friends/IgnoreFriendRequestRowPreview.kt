/*
 * Simulates an ignore for previews: the status shows PendingIgnored for one second, then becomes
 * Ignored.
 */
package fm.here.ui.features.friends

import fm.here.ui.data.PendingRequestStatus
import kotlinx.coroutines.delay

suspend fun ignoreFriendRequestRowPreview(
	state: FriendRequestRowState
) {
	state.status = PendingRequestStatus.PendingIgnored
	delay(1000)
	state.status = PendingRequestStatus.Ignored
}

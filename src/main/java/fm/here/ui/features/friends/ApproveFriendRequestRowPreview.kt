/*
 * Simulates an approval for previews: the status shows PendingApproved for one second, then
 * becomes Approved.
 */
package fm.here.ui.features.friends

import fm.here.ui.data.PendingRequestStatus
import kotlinx.coroutines.delay

suspend fun approveFriendRequestRowPreview(
	state: FriendRequestRowState
) {
	state.status = PendingRequestStatus.PendingApproved
	delay(1000)
	state.status = PendingRequestStatus.Approved
}

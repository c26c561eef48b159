/*
 * Mutable state for one received friend-request row, backed by Compose snapshot state so that
 * setting user or status recomposes its readers; a new row starts as Received with no user.
 */
package fm.here.ui.features.friends

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary
import fm.here.ui.data.PendingRequestStatus

@Stable
class FriendRequestRowState(val userId: UserId) {
  var user: UserSummary? by mutableStateOf(null)
  var status by mutableStateOf(PendingRequestStatus.Received)
}

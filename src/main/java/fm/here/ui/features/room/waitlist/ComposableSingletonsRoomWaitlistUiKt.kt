/*
 * Holds a composable lambda that renders RoomWaitlistContent with a fixed sample state. There are
 * three users, each with a different PendingRequestStatus and a matching UserSummary, so every
 * status appears once in the preview.
 */
package fm.here.ui.features.room.waitlist

import androidx.compose.runtime.Composable
import fm.here.base.data.UserId
import fm.here.core.data.immutableMapOf
import fm.here.design.components.profile.UserSummary
import fm.here.ui.data.PendingRequestStatus

/**
 * The waitlist and users maps have the same three UserId keys, so every waitlist entry has a
 * summary entry with the same ID.
 */
internal object ComposableSingletonsRoomWaitlistUiKt {

  // Sample waitlist with one request in each status, used for previews.
  val waitlistPreviewContent: @Composable () -> Unit = {
    RoomWaitlistContent(
      state = RoomWaitlist.State.EMPTY.copy(
        waitlist = immutableMapOf(
          UserId("1") to PendingRequestStatus.Received,
          UserId("2") to PendingRequestStatus.PendingApproved,
          UserId("3") to PendingRequestStatus.PendingIgnored
        ),
        users = immutableMapOf(
          UserId("1") to UserSummary.EMPTY.copy(
            id = UserId("1"),
            displayName = "Sample Host",
            username = "samplehost"
          ),
          UserId("2") to UserSummary.EMPTY.copy(
            id = UserId("2"),
            displayName = "Test Guest",
            username = "testguest"
          ),
          UserId("3") to UserSummary.EMPTY.copy(
            id = UserId("3"),
            displayName = "Previewer",
            username = "ignoreme"
          )
        )
      )
    )
  }
}

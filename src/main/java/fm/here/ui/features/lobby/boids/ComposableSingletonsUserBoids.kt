/*
 * Previews the user boids view with four fixed users. The state is built from ids A to D, and a
 * profile map gives each user a colour, display name and online status; both are passed to
 * UserBoids.
 */
package fm.here.ui.features.lobby.boids

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import fm.here.base.data.UserId
import fm.here.core.data.immutableMapOf
import fm.here.core.data.immutableSetOf
import fm.here.design.components.OnlineStatus
import fm.here.design.components.profile.Mood
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette

@Preview
@Composable
private fun UserBoidsPreview() {
  // The ids here are the same four used as keys in profiles below, so every id in the state has a
  // matching summary.
  val state = rememberUserBoidsState(
    immutableSetOf(UserId("A"), UserId("B"), UserId("C"), UserId("D"))
  )

  // Each entry copies UserSummary.EMPTY and overrides only the fields it sets. B alone carries a
  // mood and an unread count of 1, so those visuals are previewed once. A and B are online, and C
  // and D are offline.
  val profiles = immutableMapOf(
    UserId("A") to UserSummary.EMPTY.copy(
      defaultColor = ColorPalette.hereYellow,
      displayName = "A",
      onlineStatus = OnlineStatus.Online
    ),
    UserId("B") to UserSummary.EMPTY.copy(
      defaultColor = ColorPalette.hereGreen,
      displayName = "B",
      mood = Mood(
        text = "\uD83D\uDCA9",
        theme = Mood.Theme(
          colors = Mood.Theme.Colors(
            primaryBackground = Color.Black,
            primaryForeground = Color.Yellow,
          ),
          primaryFont = null
        )
      ),
      onlineStatus = OnlineStatus.Online,
      unreadCount = 1
    ),
    UserId("C") to UserSummary.EMPTY.copy(
      defaultColor = ColorPalette.hereBlue,
      displayName = "C",
      onlineStatus = OnlineStatus.Offline
    ),
    UserId("D") to UserSummary.EMPTY.copy(
      defaultColor = ColorPalette.hereRed,
      displayName = "D",
      onlineStatus = OnlineStatus.Offline
    )
  )

  // onBoidClick is a no-op, so tapping a boid in the preview does nothing.
  UserBoids(state, profiles, onBoidClick = {})
}

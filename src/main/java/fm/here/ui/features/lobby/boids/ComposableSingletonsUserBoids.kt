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
public fun UserBoidsPreview() {
  // The ids in the state match the keys of profiles below, so each id in the set has a matching
  // summary.
  val state = rememberUserBoidsState(
    immutableSetOf(UserId("A"), UserId("B"), UserId("C"), UserId("D"))
  )

  // Each profile starts from UserSummary.EMPTY and overrides only what the preview varies: A and B
  // are online, C and D offline, and only B has a mood and count = 1.
  val profiles = immutableMapOf(
    UserId("A") to UserSummary.EMPTY.copy(
      color = ColorPalette.hereYellow,
      name = "A",
      onlineStatus = OnlineStatus.Online
    ),
    UserId("B") to UserSummary.EMPTY.copy(
      color = ColorPalette.hereGreen,
      name = "B",
      mood = Mood(
        emoji = "\uD83D\uDCA9",
        theme = Mood.Theme(
          colors = Mood.Theme.Colors(
            backgroundColor = Color.Black,
            textColor = Color.Yellow,
            boidColor = null
          ),
          footerImage = null
        )
      ),
      onlineStatus = OnlineStatus.Online,
      count = 1
    ),
    UserId("C") to UserSummary.EMPTY.copy(
      color = ColorPalette.hereBlue,
      name = "C",
      onlineStatus = OnlineStatus.Offline
    ),
    UserId("D") to UserSummary.EMPTY.copy(
      color = ColorPalette.hereRed,
      name = "D",
      onlineStatus = OnlineStatus.Offline
    )
  )

  UserBoids(state, profiles, onUserClick = {})
}

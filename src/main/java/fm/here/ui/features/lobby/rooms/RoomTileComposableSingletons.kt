/*
 * Keeps composable lambdas as fields of one object, so each is created once and shared by every
 * caller rather than rebuilt at each use. The fields supply the confirmation message texts, an
 * "active now" badge, a decorative menu icon and two previews. The three-tile preview builds its
 * first tile's member set and summary map from the same counter, so every id in the set has a
 * matching summary entry.
 */
@file:Suppress("ktlint:standard:function-naming")

package fm.here.ui.features.lobby.rooms

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.room.data.PresenceColor
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.shared.room.toColor

object RoomTileComposableSingletons {
  /**
   * The text is resolved through stringResource at composition, so it follows the current locale
   * and configuration.
   */
  internal val leaveMessageText: @Composable () -> Unit =
    {
      Text(stringResource(R.string.lobby_rooms_confirm_leave_message))
    }
  internal val deleteMessageText: @Composable () -> Unit =
    {
      Text(stringResource(R.string.lobby_rooms_confirm_delete_message))
    }
  /**
   * Both dialog callbacks are no-op lambdas, so the preview draws the dialog without acting on
   * either choice.
   */
  internal val deleteDialogPreview: @Composable () -> Unit =
    {
      DeleteConfirmationDialog({}, {})
    }
  /**
   * The AnimatedVisibilityScope receiver lets this be passed straight in as animated-visibility
   * content; the body never uses the receiver. Only the bottom-end corner is rounded.
   */
  internal val activeNowBadge: @Composable AnimatedVisibilityScope.() -> Unit =
    {
      Text(
        text = stringResource(R.string.lobby_rooms_active_now),
        textAlign = TextAlign.Center,
        fontSize = 12.sp,
        lineHeight = 24.sp,
        maxLines = 1,
        fontWeight = FontWeight.W800,
        modifier =
          Modifier
            .background(
              ColorPalette.run { hereEmerald },
              RoundedCornerShape(bottomEnd = 20.dp),
            ).padding(vertical = 8.dp, horizontal = 16.dp),
      )
    }
  /**
   * A null content description marks the icon as decorative for accessibility services.
   */
  internal val moreIcon: @Composable () -> Unit =
    {
      Icon(Icons.moreVert, contentDescription = null)
    }

  // Sample tiles: a crowded room, a muted room and an empty room.
  internal val threeTilesPreview: @Composable () -> Unit =
    {
      var progress by remember { mutableIntStateOf(7) }
      Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier =
          Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
      ) {
        // progress starts at 7, so the range 0 until 7 yields ids "0" to "6" for both the member
        // set and the map keys.
        RoomTile(
          RoomTileState(
            BoardId("1"),
            "A really long title that will overflow over the person icon",
            ColorPalette.run { hereLightBlue },
            null,
            0.until(progress).map { UserId(it.toString()) }.toImmutableSet(),
            0.until(progress).associate { index ->
              val userId = UserId(index.toString())
              // Colours cycle through the PresenceColor entries by index modulo their count: index
              // 3 gets entry 3 % size, and once the index reaches the entry count it wraps back to
              // the first entry.
              userId to
                UserSummary.EMPTY.copy(
                  id = userId,
                  defaultColor = PresenceColor.entries.let { it[index % it.size] }.toColor(),
                )
            }.toImmutableMap(),
            false,
            null,
            true,
          ),
          false,
          {},
        )

        // Copying EMPTY overrides only these four fields, and every other field keeps EMPTY's
        // value.
        RoomTile(
          RoomTileState.EMPTY.copy(
            id = BoardId("2"),
            title = "Muted Room",
            backgroundColor = ColorPalette.run { white },
            pushEnabled = true,
          ),
          false,
          {},
        )

        // Keeps EMPTY's background colour and push setting, and passes true rather than false as
        // the second RoomTile argument.
        RoomTile(
          RoomTileState.EMPTY.copy(
            id = BoardId("2"),
            title = "Empty Room :(",
          ),
          true,
          {},
        )
      }
    }
}

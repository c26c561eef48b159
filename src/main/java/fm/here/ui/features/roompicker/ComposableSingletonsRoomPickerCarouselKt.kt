/*
 * Holds ready-made composable lambdas for the room picker carousel, each kept as one stored value
 * so the same instance is reused and never rebuilt. Their receiver types show where each one fits:
 * Box content, lazy list items, or content shown inside an animated visibility block. The last
 * value renders the whole carousel with sample data so it can be previewed.
 */
package fm.here.ui.features.roompicker

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.core.data.BoardId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.room.data.RoomUser
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Shapes
import fm.here.ui.R

@PublishedApi
@Suppress("ktlint:standard:class-naming", "ktlint:standard:argument-list-wrapping")
internal object ComposableSingletonsRoomPickerCarouselKt {
  /**
   * Fixed 24dp add icon; contentDescription is null, so the icon gives no spoken label of its own.
   */
  val ItemIcon: @Composable (BoxScope.() -> Unit) =
    {
      Icon(
        painter = Icons.add,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
      )
    }

  /**
   * A 1dp wide pill-shaped faint white line; fillParentMaxHeight is a LazyItemScope member, so
   * this lambda needs that receiver to stretch to the full height of the lazy list.
   */
  val ItemBackground: @Composable (LazyItemScope.() -> Unit) =
    {
      Box(
        modifier =
          Modifier
            .width(1.dp)
            .fillParentMaxHeight()
            .background(
              color = ColorPalette.faintWhite,
              shape = Shapes.pill,
            ),
      )
    }

  /**
   * Fills its parent and draws a 2dp emerald outline in RoomTileShape, so the outline follows the
   * tile's own corners.
   */
  val ActiveBorder: @Composable (AnimatedVisibilityScope.() -> Unit) =
    {
      Box(
        modifier =
          Modifier
            .fillMaxSize()
            .border(
              2.dp,
              ColorPalette.hereEmerald,
              RoomTileShape,
            ),
      )
    }

  /**
   * Full-width emerald strip holding the active-now string on one centered line; a 24sp line
   * height with a 12sp font gives the strip its height.
   */
  val ActiveLabel: @Composable (AnimatedVisibilityScope.() -> Unit) =
    {
      val modifier: Modifier =
        Modifier
          .fillMaxWidth()
          .background(ColorPalette.hereEmerald)
      val text: String = stringResource(R.string.lobby_rooms_active_now)
      Text(
        text,
        modifier,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp,
        maxLines = 1,
      )
    }

  /**
   * Draws nothing, for places that need some Box content but should show none.
   */
  val EmptyBox: @Composable (BoxScope.() -> Unit) =
    {
    }

  /**
   * Sample state: room "1" has no entry in presentUsers and room "2" has one empty user, so only
   * the second shows people; send keeps EMPTY's no-op lambda, so clicks do nothing.
   */
  val Preview: @Composable (() -> Unit) =
    {
      RoomPickerCarousel(
        RoomPicker.State.EMPTY.copy(
          immutableListOf(
            RoomSummary.EMPTY.copy(
              roomId = BoardId("1"),
              title = "Room 1",
              backgroundColor = ColorPalette.hereGreen,
            ),
            RoomSummary.EMPTY.copy(
              roomId = BoardId("2"),
              title = "Room 2",
              backgroundColor = ColorPalette.hereRed,
            ),
          ),
          immutableMapOf(
            BoardId("2") to immutableListOf(RoomUser.EMPTY),
          ),
        ),
      )
    }
}

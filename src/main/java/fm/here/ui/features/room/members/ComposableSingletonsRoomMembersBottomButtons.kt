/*
 * Holds prebuilt composable lambdas for the room members bottom buttons: the icon-and-label
 * contents for the invite and call buttons, an icon-only call variant, a one-line invite variant,
 * and portrait and landscape previews. Each lambda is a val on a singleton object, so it is
 * created once and the same instance is reused wherever it is passed. The content lambdas use a
 * RowScope receiver, so they can only be invoked inside a Row. Their icons are drawn at alpha
 * 0.5f, so the glyph appears dimmer than the label beside it.
 */
package fm.here.ui.features.room.members

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R

internal object `ComposableSingletonsRoomMembersBottomButtonsKt` {
  /**
   * The icon comes first and the label second, so in a left-to-right Row the sparkles glyph sits
   * before the text.
   */
  internal val inviteFriendsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      painter = Icons.sparkles,
      contentDescription = null,
      modifier = Modifier.alpha(alpha = 0.5f)
    )
    Text(text = stringResource(id = R.string.room_invite_friends))
  }

  internal val callFriendsButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      painter = Icons.callToRoom,
      contentDescription = null,
      modifier = Modifier.alpha(alpha = 0.5f)
    )
    Text(text = stringResource(id = R.string.room_call_friends))
  }

  /**
   * Uses the same dimmed call icon as callFriendsButtonContent but has no Text, so no label is
   * shown.
   */
  internal val callFriendsIcon: @Composable RowScope.() -> Unit = {
    Icon(
      painter = Icons.callToRoom,
      contentDescription = null,
      modifier = Modifier.alpha(alpha = 0.5f)
    )
  }

  /**
   * Differs from inviteFriendsButtonContent only in maxLines = 1, which keeps the label on one
   * line instead of wrapping.
   */
  internal val inviteFriendsOneLineContent: @Composable RowScope.() -> Unit = {
    Icon(
      painter = Icons.sparkles,
      contentDescription = null,
      modifier = Modifier.alpha(alpha = 0.5f)
    )
    Text(text = stringResource(id = R.string.room_invite_friends), maxLines = 1)
  }

  /**
   * The first two arguments are empty lambdas wrapped in remember, so they keep the same identity
   * across recompositions; the dark purple background with 24 dp padding frames the buttons.
   */
  internal val portraitPreview: @Composable () -> Unit = {
    MembersBottomButtonsPortrait(
      remember { {} },
      remember { {} },
      modifier = Modifier.background(
        color = ColorPalette.darkPurple,
        shape = RectangleShape
      ).padding(all = 24.dp)
    )
  }

  /**
   * Same arguments and frame as portraitPreview, but rendered through the landscape layout.
   */
  internal val landscapePreview: @Composable () -> Unit = {
    MembersBottomButtonsLandscape(
      remember { {} },
      remember { {} },
      modifier = Modifier.background(
        color = ColorPalette.darkPurple,
        shape = RectangleShape
      ).padding(all = 24.dp)
    )
  }
}

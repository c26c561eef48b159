/*
 * Holds fixed composable pieces for the room members list: section headers, two icons and an empty
 * row content, each created once as a val on a singleton object. The headers take a LazyItemScope
 * receiver, so they are emitted as items of a lazy list. Every header except hereHeader places a
 * HorizontalDivider with 24 dp top padding above its RoomMemberHeader, which separates it from the
 * section before it. Both icons are drawn at alpha 0.8f with no content description.
 */
package fm.here.ui.features.room.members

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Icon
import fm.here.design.theme.Icons
import fm.here.ui.R

internal object `ComposableSingletonsRoomMembersUiKt` {
  internal val notHereHeader: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_not_here))
  }

  /**
   * Has an empty body, so it draws nothing and can fill a slot that requires row content.
   */
  internal val emptyRowContent: @Composable RowScope.() -> Unit = {
  }

  internal val messageIcon: @Composable () -> Unit = {
      Icon(painter = Icons.message, contentDescription = null, modifier = Modifier.size(size = 24.dp).alpha(alpha = 0.8f))
  }

  internal val bannedHeader: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_banned))
  }

  internal val waitlistHeader: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_waitlist))
  }

  /**
   * Unlike the other three headers, it draws no divider above its text.
   */
  internal val hereHeader: @Composable LazyItemScope.() -> Unit = {
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_here))
  }

  /**
   * At 34 dp it is larger than messageIcon, which is 24 dp; both use the same 0.8f alpha.
   */
  internal val addFriendIcon: @Composable () -> Unit = {
      Icon(painter = Icons.addFriend, contentDescription = null, modifier = Modifier.size(size = 34.dp).alpha(alpha = 0.8f))
  }
}

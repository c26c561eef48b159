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

/**
 * Fixed composable content, created once and reused by reference.
 */
internal object `ComposableSingletonsRoomMembersUiKt` {
  /**
   * The 24.dp top padding on the divider spaces this section from the items above it. The banned
   * and waitlist headers repeat this pattern.
   */
  internal val `lambda$-64160244`: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_not_here))
  }

  /**
   * Empty content, so the row renders nothing.
   */
  internal val `lambda$236968539`: @Composable RowScope.() -> Unit = {
  }

  internal val `lambda$292364576`: @Composable () -> Unit = {
      val message = Icons.message
      Icon(painter = message, contentDescription = null, modifier = Modifier.size(size = 24.dp).alpha(alpha = 0.8f))
  }

  internal val `lambda$482232397`: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_banned))
  }

  internal val `lambda$1028625038`: @Composable LazyItemScope.() -> Unit = {
      HorizontalDivider(modifier = Modifier.padding(top = 24.dp))
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_waitlist))
  }

  /**
   * This is the only header here without a divider before it.
   */
  internal val `lambda$1330825685`: @Composable LazyItemScope.() -> Unit = {
      RoomMemberHeader(text = stringResource(id = R.string.room_members_header_here))
  }

  /**
   * At 34.dp this icon is drawn larger than the 24.dp message icon. Both use 0.8 alpha.
   */
  internal val `lambda$1359098105`: @Composable () -> Unit = {
      val addFriend = Icons.addFriend
      Icon(painter = addFriend, contentDescription = null, modifier = Modifier.size(size = 34.dp).alpha(alpha = 0.8f))
  }
}

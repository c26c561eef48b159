/*
 * Keeps composable slot content in top-level values, so each use passes the same lambda instance.
 * The values cover friend-requests and search icons and three lazy-grid item bodies: a loading
 * indicator, an empty-friends message and a "more friends" note. Every string comes from
 * stringResource during composition, so it follows the current configuration.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.Icons
import fm.here.ui.R

/**
 * A row-scoped lambda that draws nothing, visible only inside this file.
 */
@Suppress("UnusedReceiverParameter")
private val friendRowContent: @Composable RowScope.() -> Unit = {}

/**
 * Each icon passes its resource string as the second argument of Icon, beside the glyph from
 * Icons.
 */
@Suppress("ModifierMissing")
internal val friendRequestsIcon: @Composable () -> Unit = {
  Icon(
    Icons.friendRequests,
    stringResource(R.string.revived_friend_requests),
  )
}

@Suppress("ModifierMissing")
internal val searchIcon: @Composable () -> Unit = {
  Icon(
    Icons.search,
    stringResource(R.string.revived_people_search_action),
  )
}

/**
 * The grid-item scope is accepted to fit the item slot type but is not read here.
 */
@Suppress("ModifierMissing", "UnusedReceiverParameter")
internal val revivedLoadingItem: @Composable LazyGridItemScope.() -> Unit = {
  RevivedLoading()
}

/**
 * The empty-list text is resolved when the item composes and handed to RevivedStateMessage.
 */
@Suppress("ModifierMissing", "UnusedReceiverParameter")
internal val emptyFriendsMessageItem: @Composable LazyGridItemScope.() -> Unit = {
  val emptyText = stringResource(R.string.revived_friends_empty)
  RevivedStateMessage(emptyText)
}

/**
 * Shows a fixed resource string, not a computed count, at 12sp and 0.6 alpha inside 8dp padding.
 */
@Suppress("ModifierMissing", "UnusedReceiverParameter")
internal val moreFriendsCountItem: @Composable LazyGridItemScope.() -> Unit = {
  val moreFriendsText = stringResource(R.string.revived_friends_more)
  Text(
    moreFriendsText,
    modifier = Modifier.padding(8.dp).alpha(0.6f),
    fontSize = 12.sp,
  )
}

/*
 * Shows the user's friends as a searchable, alphabetically sorted list of tappable avatar rows.
 * The query and friends are filtered and sorted once per change, fed to a LazyColumn keyed by
 * friend id, and each row reports its friend's id through onClick. Changing the query also scrolls
 * the list back to the top.
 */
package fm.here.ui.features.chats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fm.here.base.data.UserId
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

@Composable
fun ChatsNewChatList(
    query: String,
    friends: PersistentList<UserSummary>,
    onClick: (UserId) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Keyed on both inputs, so the filter and sort rerun only when the query text or the friends
    // list changes, not on every recomposition.
    val filteredFriends = remember(query, friends) {
        // An empty query keeps everyone; otherwise the match is a case-insensitive substring of
        // display name or username, with a null name treated as empty. For example, "an" matches
        // display name "Dana" or username "andy". Sorting uses the display name, falling back to
        // username, and a friend with neither sorts first.
        val filtered = friends.asSequence()
            .filter { friend ->
                query.isEmpty() ||
                    friend.displayName.orEmpty().contains(query, ignoreCase = true) ||
                    friend.username.orEmpty().contains(query, ignoreCase = true)
            }.sortedWith(compareBy({ it.displayName ?: it.username }))
        filtered.toImmutableList()
    }

    val listState = rememberLazyListState()
    // Scroll back to the top whenever the search query changes.
    LaunchedEffect(query) {
        // This also runs on first composition, and a new query cancels an unfinished scroll and
        // starts a fresh one.
        listState.animateScrollToItem(0)
    }

    // The top padding sits outside the list so it never scrolls, while the bottom padding is
    // content padding so the last row can scroll clear of it.
    LazyColumn(
        modifier = modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
        state = listState,
        contentPadding = contentPadding.take(PaddingValuesSides.Bottom),
    ) {
        items(
            items = filteredFriends,
            key = { friend -> "friend:${friend.id}" },
        ) { friend ->
            ContentListItem(
                primaryLabel = {
                    Text(
                        text = (friend.displayName ?: friend.username).orEmpty(),
                    )
                },
                visualSlot = {
                    UserAvatar(
                        user = friend,
                        modifier = Modifier.size(54.dp),
                        borderWidth = 2.dp,
                        borderColor = ColorPalette.white,
                    )
                },
                onClick = { onClick(friend.id) },
            )
        }
    }
}

// One tappable row: the visual slot (an avatar) before the primary label.
@Composable
private fun ContentListItem(
    primaryLabel: @Composable () -> Unit,
    visualSlot: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clickable comes before padding, so the whole padded row is the tap target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        visualSlot()
        primaryLabel()
    }
}

@Composable
@Preview
private fun ChatsNewChatListPreview() {
    PreviewSurface {
        // With an empty friends list, the preview renders an empty list.
        ChatsNewChatList(
            query = "",
            friends = persistentListOf(),
            onClick = {},
        )
    }
}

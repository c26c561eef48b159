/*
 * Lays out the friends screen as an adaptive lazy grid. If there are friends, it shows a header
 * with the online count and one mini profile card per friend. Otherwise it shows a full-width
 * image, a suggestions header when there are suggestions, and one full-width row per suggestion.
 * FriendsList passes the whole immutable list plus an index to FriendItem or SuggestionItem. Each
 * of those picks one entry and forwards clicks as that entry's user id.
 */
package fm.here.ui.features.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.UserId
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.padding.plus
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.ui.R
import fm.here.ui.features.friends.data.SuggestedFriend
import fm.here.uicore.config.Config

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * Each callback receives the UserId of the tapped entry. sentRequestStatuses is looked up once per
 * suggestion row.
 */
@Composable
fun FriendsList(
    config: Config,
    friends: PersistentList<UserSummary>,
    suggestions: PersistentList<SuggestedFriend>,
    sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
    contentPadding: PaddingValues,
    onUserClick: (UserId) -> Unit,
    onAddClick: (UserId) -> Unit,
    onMessageClick: (UserId) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Adaptive(160.dp) fits as many columns as allow at least 160dp each. With no caller inset, a
    // 360dp-wide grid keeps 328dp after the added 16dp sides, and (328 + 8) / (160 + 8) gives 2
    // columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = modifier
            .padding(contentPadding.take(PaddingValuesSides.Top)),
        contentPadding = contentPadding
            .take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal)
            .plus(PaddingValues(horizontal = 16.dp))
            .plus(PaddingValues(bottom = 16.dp)),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The two branches never mix: suggestions and the empty-state image appear only when the
        // friends list is empty.
        if (friends.isNotEmpty()) {
            item(
                key = "header",
                span = { GridItemSpan(maxLineSpan) },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // remember recounts only when the friends key changes under equals, not on
                    // every recomposition of the header.
                    val onlineCount = remember(friends) { friends.count { it.onlineStatus == OnlineStatus.Online } }
                    Text(
                        text = stringResource(R.string.friends_online_fmt, onlineCount),
                        color = if (onlineCount > 0) ColorPalette.hereEmerald else ColorPalette.white.copy(alpha = 0.5f),
                        fontSize = 16.sp,
                        lineHeight = 24.sp,
                        fontWeight = FontWeight.W700,
                        maxLines = 1,
                    )
                }
            }
            // The "friend:" prefix keeps these keys distinct from the fixed header keys. Two
            // friends with the same id would still produce duplicate keys, which lazy grids
            // reject.
            items(
                key = { index -> "friend:${friends[index].id}" },
                contentType = { _ -> UserSummary::class },
                count = friends.size,
            ) { index ->
                FriendItem(
                    friends = friends,
                    onFriendClick = onUserClick,
                    index = index,
                )
            }
        } else {
            // Empty state: a full-width image box clipped to 20dp corners. At a 328dp line width,
            // aspect ratio 1.75 makes it about 187dp tall.
            item(
                key = "no friends header",
                span = { GridItemSpan(maxLineSpan) },
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.75f)
                        .clip(RoundedCornerShape(20.dp)),
                ) {
                    // contentDescription null leaves the picture out of accessibility.
                    // matchParentSize fills the box without changing the size set by the aspect
                    // ratio, and Crop covers it fully.
                    Image(
                        source = config.assets.noFriendsImage,
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // The header is skipped for an empty list. The items call below then has count 0 and
            // emits nothing.
            if (suggestions.isNotEmpty()) {
                item(
                    key = "suggestion header",
                    span = { GridItemSpan(maxLineSpan) },
                ) { SuggestionHeader() }
            }
            // Suggestions span the whole line, unlike the friend cards, which share rows with
            // their neighbours.
            items(
                key = { index -> "suggestion:${suggestions[index].user.id}" },
                contentType = { _ -> SuggestedFriend::class },
                count = suggestions.size,
                span = { GridItemSpan(maxLineSpan) },
            ) { index ->
                SuggestionItem(
                    suggestions,
                    sentRequestStatuses,
                    onUserClick,
                    onAddClick,
                    onMessageClick,
                    index,
                )
            }
        }
    }
}

/**
 * One friend of the grid, as a mini profile card.
 */
@Composable
private fun FriendItem(
    friends: PersistentList<UserSummary>,
    onFriendClick: (UserId) -> Unit,
    index: Int,
) {
    // index comes from the grid's items block, so it is always within 0 until friends.size.
    val friend = friends[index]
    // The click lambda captures this friend's id, so callers never handle the index.
    MiniProfile(friend.id, friend, onClick = { onFriendClick(friend.id) })
}

/**
 * One suggested friend, as a full-width row with its add button.
 */
@Composable
private fun SuggestionItem(
    suggestions: PersistentList<SuggestedFriend>,
    sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
    onUserClick: (UserId) -> Unit,
    onAddClick: (UserId) -> Unit,
    onMessageClick: (UserId) -> Unit,
    index: Int,
) {
    // The entry is read by index from the same list that set the items count.
    val suggestion = suggestions[index]
    val userId = suggestion.user.id
    SuggestionRow(
        user = suggestion.user,
        source = suggestion.source,
        status = sentRequestStatuses[userId],
        onClick = { onUserClick(userId) },
        onAddClick = { onAddClick(userId) },
        onMessageClick = { onMessageClick(userId) },
    )
}

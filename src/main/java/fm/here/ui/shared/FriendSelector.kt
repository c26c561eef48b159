/*
 * Shows a searchable list of friends. The search bar writes a saved query, and that query filters
 * the given friends by display name or username, ignoring case. A lazy column then draws each
 * match with the caller's itemContent. Top and horizontal padding wrap the whole column, while
 * bottom padding goes to the list content so rows can scroll into that area.
 */
package fm.here.ui.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.design.components.OnlineStatus
import fm.here.design.components.SearchBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import kotlinx.collections.immutable.PersistentList

@Composable
fun FriendSelector(
    friends: PersistentList<UserSummary>,
    itemContent: @Composable LazyItemScope.(UserSummary) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // An empty query means no filtering. rememberSaveable keeps the text across configuration
    // changes.
    var searchQuery by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = modifier.padding(
            contentPadding.take(PaddingValuesSides.Top + PaddingValuesSides.Horizontal),
        ),
    ) {
        SearchBar(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            hintRes = R.string.new_chat_search_hint,
            onQueryChanged = { searchQuery = it },
        )

        // Recomputed only when the query or the friends list changes, and the original order is
        // kept. For example, the query "FRIEND" keeps "Best Friend" and "Another Friend" from the
        // preview but drops "montypythonfan". Null names count as empty, so they never match a
        // non-empty query.
        val userSummaries: PersistentList<UserSummary> = remember(searchQuery, friends) {
            var result = friends.toList()
            if (searchQuery.isNotEmpty()) {
                result = result.filter {
                    (it.displayName ?: "").contains(searchQuery, ignoreCase = true)
                            || (it.username ?: "").contains(searchQuery, ignoreCase = true)
                }
            }
            result.toImmutableList()
        }

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = contentPadding.take(PaddingValuesSides.Bottom),
        ) {
            // The list restores its scroll position by the key of the first visible item. An empty
            // first item with a fixed key keeps the view pinned at the top when filtering changes
            // which user comes first.
            item(
                key = "stable top",
            ) {
            }
            // The "user:" prefix keeps these keys apart from "stable top". Ids must be unique,
            // because the lazy list rejects duplicate keys.
            items(
                userSummaries,
                key = { "user:${it.id}" },
                itemContent = itemContent,
            )
        }
    }
}

@Composable
@PreviewLightDark
private fun FriendSelectorPreview() {
    // The third friend keeps the online status from UserSummary.EMPTY.
    val friendProfiles: PersistentList<UserSummary> = immutableListOf(
        UserSummary.EMPTY.copy(
            id = UserId("1"),
            displayName = "Best Friend",
            username = "bff",
            onlineStatus = OnlineStatus.Online,
        ),
        UserSummary.EMPTY.copy(
            id = UserId("2"),
            displayName = "Another Friend",
            username = "somedude",
            onlineStatus = OnlineStatus.Offline,
        ),
        UserSummary.EMPTY.copy(
            id = UserId("3"),
            displayName = "Met This Person Once",
            username = "um-who-is-this",
        ),
        UserSummary.EMPTY.copy(
            id = UserId("4"),
            displayName = "Sir Not Appearing In This Film",
            username = "montypythonfan",
            onlineStatus = OnlineStatus.Online,
        ),
    )
    PreviewSurface {
        // The trailing lambda binds to itemContent, so rows draw nothing here.
        FriendSelector(friends = friendProfiles, {})
    }
}

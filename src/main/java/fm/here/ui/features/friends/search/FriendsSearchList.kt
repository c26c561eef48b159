/*
 * Renders the friends search screen as a single lazy list: a block for search results (or a single
 * no-results or retry header), followed by an optional suggestions heading and the suggested
 * friends. FriendsSearchList picks which rows to emit from the search state and the results list.
 * It hands each user to SearchResultContent or SuggestedFriendContent, which both look up that
 * user's request status in the shared sentRequestStatuses map and bind the callbacks to that
 * user's id. SearchHeader draws the centred heading used for the empty, error and suggestions
 * rows.
 */
package fm.here.ui.features.friends.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.base.data.UserId
import fm.here.design.components.Text
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.friends.FriendAddButton
import fm.here.ui.features.friends.FriendRow
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.SuggestionRow
import fm.here.ui.features.friends.data.SuggestedFriend

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * Search results and suggestions share one scroll state, and every user callback receives the
 * UserId of the row that was tapped.
 */
@Composable
fun FriendsSearchList(
    searchState: FriendsSearch.State.SearchState,
    onAddClick: (UserId) -> Unit,
    onMessageClick: (UserId) -> Unit,
    onUserClick: (UserId) -> Unit,
    onTryAgainClick: () -> Unit,
    searchResults: PersistentList<UserSummary>,
    sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
    suggestions: PersistentList<SuggestedFriend>,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The list state is remembered across recompositions so the effect below can scroll the same
    // list.
    val listState = rememberLazyListState()
    // Scroll back to the top whenever the search state changes.
    LaunchedEffect(searchState) {
        // When the key changes, LaunchedEffect cancels any scroll animation still running from the
        // previous state before starting a new one.
        listState.animateScrollToItem(0)
    }
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            // Only the top edge is applied as outer padding; the other edges go to the content padding.
            .padding(contentPadding.take(PaddingValuesSides.Top)),
        state = listState,
        contentPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal),
    ) {
        // With no results, at most one header appears: "no results" only for a finished search
        // with a non-empty query, a retry header on Error, and nothing otherwise, for example a
        // finished search with an empty query.
        if (searchResults.isEmpty()) {
            if (searchState is FriendsSearch.State.SearchState.Finished && searchState.query.isNotEmpty()) {
                item {
                    SearchHeader(
                        text = stringResource(R.string.friends_search_no_results_fmt, searchState.query),
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .animateItem(),
                    )
                }
            } else if (searchState is FriendsSearch.State.SearchState.Error) {
                // The whole header is clickable and calls onTryAgainClick.
                item {
                    SearchHeader(
                        text = stringResource(R.string.friends_search_failed),
                        modifier = Modifier
                            .clickable(onClick = onTryAgainClick)
                            .fillParentMaxWidth()
                            .animateItem(),
                    )
                }
            }
        } else {
            // The "result:" prefix keeps keys unique when a user appears both here and in the
            // suggestions: user 42 becomes "result:42" here and "suggestion:42" below. LazyColumn
            // needs unique keys.
            items(
                items = searchResults,
                key = { searchResultItem -> "result:${searchResultItem.id}" },
                contentType = { _ -> UserSummary::class },
            ) { searchResultItem ->
                SearchResultContent(
                    user = searchResultItem,
                    onUserClick = { onUserClick(searchResultItem.id) },
                    sentRequestStatuses = sentRequestStatuses,
                    onAddClick = onAddClick,
                    onMessageClick = onMessageClick,
                )
            }
        }
        // The heading has a fixed key with no prefix, so it cannot collide with any user row.
        if (suggestions.isNotEmpty()) {
            item(key = "suggestion header") {
                SearchHeader(stringResource(R.string.friends_search_suggestions_heading))
            }
        }
        // Suggestions are emitted after the results block whatever the search state, so they stay
        // visible during a search and after a failure.
        items(
            items = suggestions,
            key = { suggestedFriend -> "suggestion:${suggestedFriend.user.id}" },
            contentType = { _ -> SuggestedFriend::class },
        ) { suggestedFriend ->
            SuggestedFriendContent(
                suggestedFriend = suggestedFriend,
                sentRequestStatuses = sentRequestStatuses,
                onUserClick = onUserClick,
                onAddClick = onAddClick,
                onMessageClick = onMessageClick,
            )
        }
    }
}

/**
 * One search result, with its add button.
 */
@Composable
private fun LazyItemScope.SearchResultContent(
    user: UserSummary,
    onUserClick: () -> Unit,
    sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
    onAddClick: (UserId) -> Unit,
    onMessageClick: (UserId) -> Unit,
) {
    // A tap on the row opens the user. The add button gets the map entry for this id, or null if
    // the map has none.
    FriendRow(
        user = user,
        modifier = Modifier.clickable(onClick = onUserClick).fillParentMaxWidth().animateItem(),
    ) {
        FriendAddButton(
            onAddClick = { onAddClick(user.id) },
            onMessageClick = { onMessageClick(user.id) },
            status = sentRequestStatuses[user.id],
        )
    }
}

/**
 * One suggested friend, with the reason it was suggested and its add button.
 */
@Composable
private fun LazyItemScope.SuggestedFriendContent(
    suggestedFriend: SuggestedFriend,
    sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
    onUserClick: (UserId) -> Unit,
    onAddClick: (UserId) -> Unit,
    onMessageClick: (UserId) -> Unit,
) {
    // Unlike search results, this row takes its tap handler through onClick rather than a
    // clickable modifier.
    SuggestionRow(
        user = suggestedFriend.user,
        source = suggestedFriend.source,
        status = sentRequestStatuses[suggestedFriend.user.id],
        onClick = SuggestedUserClick(onUserClick, suggestedFriend),
        onAddClick = SuggestedAddClick(onAddClick, suggestedFriend),
        onMessageClick = SuggestedMessageClick(onMessageClick, suggestedFriend),
        modifier = Modifier.fillParentMaxWidth().animateItem(),
    )
}

/**
 * The caller's modifier comes first, then a fixed 96dp height. wrapContentSize centres the text
 * within whatever width the caller set, which is the full row width in the list.
 */
@Composable
fun SearchHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier
            .height(96.dp)
            .wrapContentSize(),
        textAlign = TextAlign.Center,
        fontSize = 16.sp,
        fontWeight = FontWeight.W700,
    )
}

/**
 * The preview renders only a single header.
 */
@Preview
@Composable
private fun FriendsSearchListPreview() {
    PreviewSurface {
        SearchHeader(text = "No results")
    }
}

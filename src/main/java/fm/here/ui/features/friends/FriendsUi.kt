/*
 * Renders the friends screen for Circuit: a top bar with counts and a search field, above a body
 * that cross-fades between the friends list and the search results according to the top-bar mode.
 * Edits to the query in the top-bar state are streamed to the search state as events. Requests
 * clicks go to the screen state and every other click goes to the search state. User clicks and
 * add-friend clicks carry an analytics target or source that depends on which body sent them.
 * Inside a sheet or in inspection mode the background is opaque; otherwise it is drawn at 75%
 * alpha.
 */
package fm.here.ui.features.friends

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.design.components.Scaffold
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.ui.features.friends.search.FriendsSearch
import fm.here.ui.features.friends.search.FriendsSearchList
import fm.here.uicore.navigation.LocalHostType
import fm.here.uicore.navigation.isInSheet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.collectLatest

/**
 * Circuit entry point; all rendering lives in FriendsContent, which the preview also calls
 * directly.
 */
object FriendsUi : Ui<Friends.State> {
	@Composable
	override fun Content(state: Friends.State, modifier: Modifier) {
		FriendsContent(state, modifier)
	}
}

@Composable
internal fun FriendsContent(
    state: Friends.State,
    modifier: Modifier = Modifier,
) {
    // Counts come from the size of the friends list and the pending request count.
    // searchInProgress is true only while the search state is InProgress.
    val topBarState = rememberFriendsTopBarState(
        friends = state.friends.size,
        requests = state.pendingFriendRequestCount,
        searchInProgress = state.search.searchState is FriendsSearch.State.SearchState.InProgress,
    )

    // snapshotFlow emits the current text once on start, then re-reads it on each snapshot change
    // and emits only distinct values. Typing "ab" therefore sends SearchQuery for "a" and then
    // "ab", and a recomposition with unchanged text sends nothing. collectLatest cancels a send
    // that is still suspended when newer text arrives. Because set clears the query, leaving
    // search mode with text typed sends an empty query. The effect is keyed on topBarState, so the
    // collector restarts only if a new top-bar state object is remembered.
    LaunchedEffect(topBarState) {
        snapshotFlow { topBarState.searchQuery.text }
            .collectLatest { query ->
                state.search.send(FriendsSearch.Event.SearchQuery(query))
            }
    }

    // Inside a sheet or in previews the background is drawn fully opaque
    val isOpaque = LocalHostType.current.isInSheet() || LocalInspectionMode.current

    // onRequestsClick is remembered per state, so the bar receives the same lambda instance until
    // a new state arrives.
    Scaffold(
        topBar = { contentPadding ->
            FriendsTopBar(
                state = topBarState,
                onRequestsClick = remember(state) { { state.send(Friends.Event.OnRequestsClick) } },
                contentPadding = contentPadding,
            )
        },
        modifier = modifier,
        backgroundAlpha = if (isOpaque) 1f else 0.75f,
    ) { contentPadding ->
        AnimatedContent(
            targetState = topBarState.mode,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "selected",
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // it is the mode that this AnimatedContent child shows. During the fade it can
                // differ from topBarState.mode, so the outgoing and incoming bodies each render
                // their own list.
                when (it) {
                    is FriendsTopBarState.Mode.Default -> {
                        // In default mode, user clicks are tagged FRIEND as the profile target and
                        // add clicks are tagged SUGGESTION as the request source; message clicks
                        // carry no tag.
                        FriendsList(
                            config = state.config,
                            friends = state.friends,
                            suggestions = state.search.suggestions,
                            sentRequestStatuses = state.search.statuses,
                            contentPadding = contentPadding,
                            onUserClick = remember(state) {
                                {
                                    state.search.send(
                                        FriendsSearch.Event.OnUserClick(it, Analytics.ProfileTarget.FRIEND),
                                    )
                                }
                            },
                            onAddClick = remember(state) {
                                {
                                    state.search.send(
                                        FriendsSearch.Event.OnAddFriendClick(it, Analytics.FriendRequestSource.SUGGESTION),
                                    )
                                }
                            },
                            onMessageClick = remember(state) {
                                { state.search.send(FriendsSearch.Event.OnMessageClick(it)) }
                            },
                        )
                    }

                    is FriendsTopBarState.Mode.Search -> {
                        // Search mode tags user clicks OTHER and add clicks SEARCH. Try again
                        // sends the current text directly, because the snapshotFlow collector
                        // would not re-emit a query that has not changed.
                        FriendsSearchList(
                            searchState = state.search.searchState,
                            onAddClick = remember(state) {
                                {
                                    state.search.send(
                                        FriendsSearch.Event.OnAddFriendClick(it, Analytics.FriendRequestSource.SEARCH),
                                    )
                                }
                            },
                            onMessageClick = remember(state) { { state.search.send(FriendsSearch.Event.OnMessageClick(it)) } },
                            onUserClick = remember(state) {
                                {
                                    state.search.send(
                                        FriendsSearch.Event.OnUserClick(it, Analytics.ProfileTarget.OTHER),
                                    )
                                }
                            },
                            onTryAgainClick = remember(state, topBarState) {
                                { state.search.send(FriendsSearch.Event.SearchQuery(topBarState.searchQuery.text)) }
                            },
                            searchResults = state.search.latestSearchResults,
                            sentRequestStatuses = state.search.statuses,
                            suggestions = state.search.suggestions,
                            contentPadding = contentPadding,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview with one friend and a finished search for "name". LocalInspectionMode is true here, so
 * the background is opaque.
 */
@ScreenPreviews
@Composable
fun FriendsContentPreview() {
    PreviewSurface {
        // One friend, and finished search results for "name".
        FriendsContent(
            state = Friends.State.EMPTY.copy(
                friends = persistentListOf(
                    UserSummary.EMPTY.copy(id = UserId("123"), displayName = "John", username = "john"),
                ),
                search = FriendsSearch.State.EMPTY.copy(
                    searchState = FriendsSearch.State.SearchState.Finished(query = "name"),
                    latestSearchResults = persistentListOf(
                        UserSummary.EMPTY.copy(id = UserId("123"), displayName = "Jon Snow", username = "King in the north"),
                        UserSummary.EMPTY.copy(id = UserId("456"), displayName = "Tommy Snow", username = "King in the north as well"),
                        UserSummary.EMPTY.copy(id = UserId("456"), displayName = "Over long nickname", username = "some long long long long description"),
                    ),
                ),
            ),
        )
    }
}

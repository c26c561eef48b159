/*
 * Renders the friend search screen, with a search field in the scaffold's top bar and a results
 * list in the body, both driven by one State. The typed query lives only in local Compose state.
 * Each edit, the keyboard search action and the retry button send an Event.SearchQuery with its
 * text through state.send. Add, message and profile taps in the list become their own events, so
 * no search logic runs here.
 */
package fm.here.ui.features.friends.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import fm.here.core.analytics.Analytics
import fm.here.design.components.Scaffold
import fm.here.design.components.SearchField
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.BottomSheetPreview
import fm.here.ui.features.friends.search.FriendsSearch.Event
import fm.here.ui.features.friends.search.FriendsSearch.State

@Composable
internal fun FriendsSearchContent(state: State, modifier: Modifier = Modifier) {
    // Holds the whole TextFieldValue, not just its text, so cursor and selection survive
    // recomposition; remember does not keep it across the composable leaving composition.
    var searchQuery by remember { mutableStateOf(TextFieldValue("")) }
    // May be null when no keyboard controller is available, hence the safe call when hiding.
    val keyboardController = LocalSoftwareKeyboardController.current
    Scaffold(
        modifier = modifier,
        topBar = { paddingValues ->
            SearchField(
                value = searchQuery,
                onValueChange = remember(state) {
                    {
                        // The field's value comes from this local state, so skipping this
                        // assignment would leave the typed text from showing.
                        searchQuery = it
                        state.send(Event.SearchQuery(it.text))
                    }
                },
                onSearchAction = remember(keyboardController, state) {
                    {
                        keyboardController?.hide()
                        // Reads the delegated state when invoked, so it resends the latest text
                        // even though the lambda is only rebuilt when keyController or state
                        // change.
                        state.send(Event.SearchQuery(searchQuery.text))
                    }
                },
                inProgress = state.searchState is State.SearchState.InProgress,
                modifier = Modifier.padding(paddingValues).padding(horizontal = 16.dp, vertical = 8.dp),
                false,
            )
        },
    ) { paddingValues ->
        FriendsSearchList(
            state.searchState,
            onAddClick = remember(state) {
                { userId -> state.send(Event.OnAddFriendClick(userId, Analytics.FriendRequestSource.SEARCH)) }
            },
            onMessageClick = remember(state) {
                { userId -> state.send(Event.OnMessageClick(userId)) }
            },
            onUserClick = remember(state) {
                {
                    // Profile opens are tagged with ProfileTarget.OTHER, since results are other
                    // users.
                    userId ->
                    state.send(Event.OnUserClick(userId, Analytics.ProfileTarget.OTHER))
                }
            },
            // Re-runs the search with the current query text
            onTryAgainClick = remember(state) { { state.send(Event.SearchQuery(searchQuery.text)) } },
            searchResults = state.latestSearchResults,
            sentRequestStatuses = state.statuses,
            suggestions = state.suggestions,
            contentPadding = paddingValues,
        )
    }
}

@BottomSheetPreview
@Composable
fun FriendsSearchContentPreview() {
    // Shows the content inside a sheet surface with a drag handle, using the empty state.
    PreviewSurface(sheetWithHandle = true) {
        FriendsSearchContent(State.EMPTY)
    }
}

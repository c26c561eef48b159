/*
 * Composables for the friends screen's top bar, whose state object holds the mode, search query
 * and the friend and request counts. rememberFriendsTopBarState keeps one state instance across
 * recompositions and pushes the caller's latest counts and search flag into it on every
 * recomposition. FriendsTopBar reads that state and writes back to it: the search button switches
 * the mode to Search, and the close action or system back returns it to Default.
 */
package fm.here.ui.features.friends

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.components.AnimatedBadge
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.components.TopBarWithSearch
import fm.here.design.padding.plus
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.biasedOffset
import fm.here.ui.R

@Composable
fun rememberFriendsTopBarState(friends: Int, requests: Int, searchInProgress: Boolean): FriendsTopBarState {
    // remember keeps this instance across recompositions, so the mode and query survive while the
    // counts are refreshed below.
    val topBarState = remember { FriendsTopBarState() }
    // Runs on every recomposition, so the state always reflects the latest arguments rather than
    // only the first ones.
    topBarState.update(friends, requests, searchInProgress)
    return topBarState
}

@Composable
fun FriendsTopBar(
    state: FriendsTopBarState,
    onRequestsClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // Leaving search mode takes priority over the system back action
    BackHandler(state.mode != FriendsTopBarState.Mode.Default) {
        state.set(FriendsTopBarState.Mode.Default)
    }

    // The search field shows only in Search mode, and each edit is written straight back into the
    // state's query.
    TopBarWithSearch(
        showSearch = state.mode is FriendsTopBarState.Mode.Search,
        query = state.searchQuery,
        onQueryChange = { state.searchQuery = it },
        searchInProgress = state.searchInProgress,
        onSearchAction = {},
        onSearchCloseClick = { state.set(FriendsTopBarState.Mode.Default) },
        modifier = modifier,
        contentPadding = contentPadding + PaddingValues(
            start = 16.dp,
            end = 8.dp,
        )
    ) {
        // A positive count picks the formatted title, e.g. 3 gives friends_title_fmt with 3; a
        // count of 0 gives the plain title.
        Text(
            text = state.friendsCount
                .takeIf { it > 0 }
                ?.let { stringResource(R.string.friends_title_fmt, it) }
                ?: stringResource(R.string.friends_title),
            modifier = Modifier.weight(1f),
            fontSize = 24.sp,
            fontWeight = FontWeight.W800,
        )

        Box {
            IconButton(onClick = onRequestsClick) {
                Icon(imageVector = Icons.Rounded.AccountCircle, contentDescription = null)
            }
            // The Box stacks the badge over the requests button, pinned to its top-end corner.
            AnimatedBadge(
                count = state.requestCount,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .biasedOffset(-0.2f, 0.2f)
            )
        }

        // Entering Search also enables the BackHandler above, since the mode is no longer Default.
        IconButton(onClick = { state.set(FriendsTopBarState.Mode.Search) }) {
            Icon(imageVector = Icons.Rounded.Search, contentDescription = null)
        }
    }
}

@Preview
@Composable
fun FriendsTabBarPreview() = PreviewSurface {
}

/*
 * Shows a friends screen driven by RevivedFriendsManager state, with a grid of friend cards, a
 * debounced user search and a separate friend-requests view. RevivedFriendsTab uses two saved
 * flags to choose which of the three views to draw. User actions go back to the manager through
 * editQuery, search, request, answer and refresh, and most of them are gated by enabled. The
 * top-level helpers at the end turn manager state into the search state, sorted card summaries and
 * per-user request statuses that the shared friends search list expects.
 */
package fm.here.ui.features.welcome

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.api.features.social.service.LocalFriend
import fm.here.api.features.social.service.LocalFriends
import fm.here.api.features.social.service.LocalPerson
import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.social.RevivedFriendsManager
import fm.here.design.components.AnimatedBadge
import fm.here.design.components.IconButton
import fm.here.design.components.ListHeaderRow
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.TopBarWithSearch
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.plus
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LightTheme
import fm.here.design.util.biasedOffset
import fm.here.ui.R
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.friends.data.SuggestedFriend
import fm.here.ui.features.friends.search.FriendsSearch
import fm.here.ui.features.friends.search.FriendsSearchList
import kotlinx.coroutines.delay
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import fm.here.design.components.Icon
import fm.here.design.components.profile.UserAvatar
import fm.here.design.theme.Icons
import fm.here.ui.features.friends.FriendRow

/**
 * Debounce window: each edit restarts the LaunchedEffect below, so a search runs only after 400 ms
 * pass with no further change to the query.
 */
private const val SEARCH_DELAY_MS: Long = 400L

/**
 * Switches between the requests view, the search list and the card grid, and keeps the local
 * search field in step with the manager's query.
 */
@Composable
fun RevivedFriendsTab(
    state: RevivedFriendsManager.State,
    manager: RevivedFriendsManager,
    enabled: Boolean,
    onOpenProfile: (LocalPerson) -> Unit,
    onMessage: (LocalPerson) -> Unit,
    bottomBar: @Composable (PaddingValues) -> Unit,
) {
    // Both flags use rememberSaveable, so the open search or requests view survives recreation;
    // the text field below uses plain remember instead.
    var searching by rememberSaveable { mutableStateOf(false) }
    var requests by rememberSaveable { mutableStateOf(false) }
    val data = state.friends

    // While requests is true the whole tab is replaced and nothing below runs; the back callback
    // clears the flag to return here.
    if (requests) {
        RevivedFriendRequests(state, manager, enabled, onOpenProfile) { requests = false }
        return
    }

    // The field is seeded from state.query only on first composition; remember has no keys, so
    // later outside changes to state.query do not reach the field.
    var query by remember { mutableStateOf(TextFieldValue(state.query)) }
    // Clears the local field and the manager query together, so the effect below sees an empty
    // query and starts no search; shared by the back handler and the close button.
    val closeSearch = {
        searching = false
        query = TextFieldValue("")
        manager.editQuery("")
    }

    // Active only while searching, so back closes the search instead of leaving the screen.
    BackHandler(searching) { closeSearch() }
    // Debounce query edits before searching
    LaunchedEffect(searching, state.query) {
        // Needs at least two non-blank characters: " a " trims to "a" (length 1) and never
        // searches. A new key cancels the pending delay. enabled is the value captured when this
        // effect started, since it is not a key.
        if (searching && state.query.trim().length >= 2) {
            delay(SEARCH_DELAY_MS)
            if (enabled) manager.search()
        }
    }

    // Content is inset from both the system bars and any display cutout.
    val windowInsets = WindowInsets.systemBars.union(WindowInsets.displayCutout)
    Scaffold(
        topBar = { padding ->
            TopBarWithSearch(
                showSearch = searching,
                query = query,
                onQueryChange = {
                    query = it
                    manager.editQuery(it.text)
                },
                onSearchAction = { if (enabled) manager.search() },
                onSearchCloseClick = closeSearch,
                contentPadding = padding + PaddingValues(start = 16.dp, end = 8.dp),
                searchInProgress = state.searching,
            ) {
                // With 3 friends the count title is used; with none, or before data loads (null),
                // the plain title is used.
                val total = data?.friends?.size ?: 0
                Text(
                    text = if (total > 0) stringResource(R.string.friends_title_fmt, total)
                    else stringResource(R.string.friends_title),
                    modifier = Modifier.weight(1f),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W800,
                    maxLines = 1,
                )
                // TopStart lets the badge be aligned to the icon's top-end corner and then nudged
                // inward by biasedOffset.
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton(onClick = { requests = true }) {
                        friendRequestsIcon()
                    }
                    // The badge counts incoming requests; it shows 0 until data has loaded.
                    AnimatedBadge(
                        count = data?.incoming?.size ?: 0,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .biasedOffset(horizontal = -0.2f, vertical = 0.20f),
                    )
                }
                // Search can be opened only when enabled, while the requests button is never
                // disabled.
                IconButton(onClick = { searching = true }, enabled = enabled) { searchIcon() }
            }
        },
        bottomBar = bottomBar,
        insets = windowInsets,
    ) { padding ->
        if (searching) {
            // Null results, meaning no search has finished yet, are treated as an empty list.
            val searchResults = state.results ?: emptyList()
            // Lets the UserId-based callbacks map a token back to its LocalPerson; an id that is
            // not in the current results does nothing.
            val searchById = remember(searchResults) { searchResults.associateBy { it.id } }
            val searchState = revivedSearchState(state)
            // Summaries are rebuilt only when the results list itself changes, not on every
            // recomposition.
            val summaries = remember(searchResults) {
                searchResults.map { revivedUserSummary(it.id, it) }.toImmutableList()
            }
            // Adding is allowed only after friend data has loaded. Results with no request status
            // are left out of the status map, so those rows show no status.
            FriendsSearchList(
                searchState = searchState,
                onAddClick = { id -> if (enabled && data != null) manager.request(id.token) },
                onMessageClick = { id -> searchById[id.token]?.let(onMessage) },
                onUserClick = { id -> searchById[id.token]?.let(onOpenProfile) },
                onTryAgainClick = { if (enabled) manager.search() },
                searchResults = summaries,
                sentRequestStatuses = searchResults.mapNotNull { person ->
                    revivedRequestStatus(person.id, data, state.pending)?.let { UserId(person.id) to it }
                }.toMap().toImmutableMap(),
                suggestions = emptyImmutableList<SuggestedFriend>(),
                contentPadding = padding,
            )
        } else {
            // The grid reports an id string; it is matched against the current friends, and an id
            // that is no longer present opens nothing.
            FriendCards(state, enabled, padding, { manager.refresh() }) { id ->
                data?.friends?.firstOrNull { it.person.id == id }?.person?.let(onOpenProfile)
            }
        }
    }
}

/**
 * Grid of friend cards with an error row, a loading or empty placeholder, an online-count header
 * and an optional footer.
 */
@Composable
private fun FriendCards(
    state: RevivedFriendsManager.State,
    enabled: Boolean,
    padding: PaddingValues,
    onRetry: () -> Unit,
    onSelect: (String) -> Unit,
) {
    val data = state.friends
    // Recomputed only when the friends object changes; null data gives an empty list.
    val cards = remember(data) {
        data?.revivedFriendCards() ?: emptyList()
    }
    // Adaptive cells fit as many columns of at least 160 dp as possible: on a 360 dp wide screen,
    // 32 dp of side padding leaves 328, and (328 + 8) / (160 + 8) gives 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(160.dp),
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The error row spans the full width and sits above any other content; retry is disabled
        // while a load is already running.
        state.error?.let { error ->
            item(key = "error", span = { GridItemSpan(maxLineSpan) }) {
                RevivedStateMessage(
                    text = socialErrorText(error),
                    actionLabel = stringResource(R.string.revived_friends_refresh),
                    actionEnabled = enabled && !state.loading,
                    loading = state.loading,
                    onAction = onRetry,
                )
            }
        }
        when {
            // With no data the spinner appears only if there is no error, so a failed first load
            // shows just the error row.
            data == null -> {
                if (state.error == null) {
                    item(key = "loading", span = { GridItemSpan(maxLineSpan) }) {
                        revivedLoadingItem()
                    }
                }
            }
            cards.isEmpty() -> item(key = "empty", span = { GridItemSpan(maxLineSpan) }) {
                emptyFriendsMessageItem()
            }
            else -> {
                item(key = "online", span = { GridItemSpan(maxLineSpan) }) {
                    // Counted from the sorted cards, which already carry online or offline status.
                    val online = cards.count { it.onlineStatus == OnlineStatus.Online }
                    Text(
                        text = stringResource(R.string.friends_online_fmt, online),
                        color = if (online > 0) ColorPalette.hereEmerald else ColorPalette.white.copy(alpha = 0.5f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        maxLines = 1,
                    )
                }
                // The "friend:" prefix keeps card keys apart from the fixed keys such as "error"
                // and "more".
                items(cards.size, key = { "friend:${cards[it].id}" }) { index ->
                    FriendCard(cards[index], onSelect)
                }
                // A footer is added when the friends list reports that more friends exist.
                if (data.hasMore) {
                    item(key = "more", span = { GridItemSpan(maxLineSpan) }) { moreFriendsCountItem() }
                }
            }
        }
    }
}

/**
 * Full-screen list of incoming and outgoing requests; only the incoming rows get accept and ignore
 * buttons.
 */
@Composable
private fun RevivedFriendRequests(
    state: RevivedFriendsManager.State,
    manager: RevivedFriendsManager,
    enabled: Boolean,
    onOpenProfile: (LocalPerson) -> Unit,
    onBack: () -> Unit,
) {
    // Always enabled while this view is shown, so back returns to the tab.
    BackHandler(onBack = onBack)
    val data = state.friends
    val incoming = data?.incoming ?: emptyList()
    val outgoing = data?.outgoing ?: emptyList()
    Scaffold(
        topBar = { padding ->
            TopBar(
                title = stringResource(R.string.revived_friend_requests),
                onBackClick = onBack,
                modifier = Modifier.padding(padding),
            )
        },
    ) { padding ->
        LightTheme {
            // With no requests at all a message is shown, and return@LightTheme skips building the
            // list.
            if (incoming.isEmpty() && outgoing.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .background(ColorPalette.hereGray),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Text(
                        text = stringResource(R.string.friends_no_requests),
                        modifier = Modifier.padding(horizontal = 32.dp, vertical = 64.dp),
                        color = ColorPalette.white,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.W700,
                        textAlign = TextAlign.Center,
                    )
                }
                return@LightTheme
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(ColorPalette.white),
            ) {
                // Any error is shown as plain text above both sections.
                state.error?.let { error ->
                    item(key = "error") { Text(socialErrorText(error), modifier = Modifier.padding(16.dp)) }
                }
                if (incoming.isNotEmpty()) {
                    item(key = "incoming") {
                        ListHeaderRow(stringResource(R.string.friends_requests_header_fmt, incoming.size))
                    }
                }
                // The "incoming:" and "outgoing:" prefixes keep keys unique even if the same id
                // appears in both lists.
                items(incoming.size, key = { "incoming:${incoming[it].id}" }) { index ->
                    RevivedRequestRow(
                        person = incoming[index], 
                        state = state,
                        onOpenProfile = onOpenProfile,
                        manager = manager, 
                        enabled = enabled)
                }
                if (outgoing.isNotEmpty()) {
                    item(key = "outgoing") {
                        ListHeaderRow(stringResource(R.string.friends_pending_header_fmt, outgoing.size))
                    }
                }
                // No manager or state is passed, so outgoing rows are view-only and have no action
                // buttons.
                items(outgoing.size, key = { "outgoing:${outgoing[it].id}" }) { index ->
                    RevivedRequestRow(
                        person = outgoing[index], 
                        onOpenProfile = onOpenProfile,
                        )
                }
            }
        }
    }
}

/** A friend's card in the grid; a tap hands its id to [onSelect]. */
@Composable
private fun FriendCard(card: UserSummary, onSelect: (String) -> Unit) {
    // The whole rounded card is the tap target; padding comes after clickable, so the padding area
    // is clickable too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ColorPalette.faintWhite)
            .clickable { onSelect(card.id.token) }
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        UserAvatar(user = card, modifier = Modifier.size(72.dp))
        // Falls back from display name to username, then to an empty string.
        Text(card.displayName ?: card.username.orEmpty(), fontWeight = FontWeight.W700, maxLines = 1)
    }
}

/**
 * A friend request; with a [manager] it is an incoming one that can be accepted or ignored.
 */
@Composable
private fun RevivedRequestRow(
    person: LocalPerson,
    onOpenProfile: (LocalPerson) -> Unit,
    state: RevivedFriendsManager.State? = null,
    manager: RevivedFriendsManager? = null,
    enabled: Boolean = false,
) {
    FriendRow(
        user = revivedUserSummary(person.id, person),
        modifier = Modifier.fillMaxWidth().clickable { onOpenProfile(person) },
    ) {
        if (manager != null && state != null) {
            // An id in pending has a request in flight, and both buttons stay disabled until the
            // manager removes it.
            val answering = person.id in state.pending
            // true accepts the request and false ignores it, through the same manager call.
            IconButton(onClick = { manager.answer(person.id, true) }, enabled = enabled && !answering) {
                Icon(Icons.confirm, stringResource(R.string.revived_friend_accept_cd))
            }
            IconButton(onClick = { manager.answer(person.id, false) }, enabled = enabled && !answering) {
                Icon(Icons.clear, stringResource(R.string.revived_friend_ignore_cd))
            }
        }
    }
}

/**
 * Maps manager state to the search list's state. Order matters: a short query is Empty even when
 * old results exist, and an active search wins over stale results or errors. With "ab", no search
 * running and no results or error, InProgress covers the debounce wait before the search starts.
 */
fun revivedSearchState(state: RevivedFriendsManager.State): FriendsSearch.State.SearchState {
    val query = state.query.trim()
    return when {
        query.length < 2 -> FriendsSearch.State.SearchState.Empty
        state.searching -> FriendsSearch.State.SearchState.InProgress(query)
        state.results != null -> FriendsSearch.State.SearchState.Finished(query)
        state.searchError != null -> FriendsSearch.State.SearchState.Error(query)
        else -> FriendsSearch.State.SearchState.InProgress(query)
    }
}

/**
 * Online friends come first, then names in case-insensitive order using name, else username. An
 * online "zed" sorts before an offline "Amy", and a friend with neither name sorts as "" at the
 * front of its group.
 */
fun LocalFriends.revivedFriendCards(): List<UserSummary> = friends
    .sortedWith(compareByDescending<LocalFriend> { it.online }
        .thenBy { (it.person.name ?: it.person.username).orEmpty().lowercase() })
    .map { friend ->
        revivedUserSummary(friend.person.id, friend.person).copy(
            onlineStatus = if (friend.online) OnlineStatus.Online else OnlineStatus.Offline,
        )
    }

/**
 * Precedence runs Sending, then Friends, then Sent: an id in pending shows Sending even if it is
 * already a friend. With null data only Sending or null can result.
 */
fun revivedRequestStatus(
    id: String,
    data: LocalFriends?,
    pending: Set<String>,
): SentRequestStatus? =
    when {
        id in pending -> SentRequestStatus.Sending
        data?.friends?.any { it.person.id == id } == true -> SentRequestStatus.Friends
        data?.outgoing?.any { it.id == id } == true -> SentRequestStatus.Sent
        else -> null
    }

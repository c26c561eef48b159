/*
 * Provides shared building blocks for the revived account screens: loading indicators, notices,
 * cards, dialogs, a tab scaffold, avatars, error text, a message composer and a GIF and sticker
 * picker. Each one wraps a design-system component with the same dark purple palette, rounded
 * corners and spacing, so screens compose them rather than styling their own.
 * rememberTopKeepingListState keeps a lazy list pinned to its top when content arrives above it.
 * The picker owns its page, query and results state, and fetches through the suspend search
 * function it is given, restarting the search whenever the page or query changes.
 */
package fm.here.ui.features.welcome

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import fm.here.api.features.room.service.LocalGif
import fm.here.base.data.UserId
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.design.components.Button
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TopBar
import fm.here.design.components.defaultBackground
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import kotlinx.coroutines.delay
import kotlin.random.Random

/** Top bar slot of the account screens: the scaffold's own gradient is the backdrop. */
@Composable
fun RevivedBackdrop() {
    // The Spacer has no height of its own, so the top bar slot takes no room.
    Spacer(Modifier.fillMaxWidth())
}

@Composable
fun RevivedLoading(modifier: Modifier = Modifier) {
    // This spinner sits inline, in a padded full-width row. The full-screen variant below also
    // paints the default background.
    Box(modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(32.dp))
    }
}

@Composable
fun RevivedFullScreenLoading() {
    // This fills the whole screen with the default background, for use before any screen content
    // exists.
    Box(Modifier.fillMaxSize().defaultBackground(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(32.dp))
    }
}

/** A centered notice, with an optional action button (shown loading while [loading]). */
@Composable
fun RevivedStateMessage(
    text: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    actionEnabled: Boolean = true,
    loading: Boolean = false,
    onAction: () -> Unit = {},
) {
    // The text is always shown. The spinner and the button follow it.
    Column(
        modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, textAlign = TextAlign.Center)
        if (actionLabel != null) {
            // While loading, the button is disabled and shows its own progress indicator instead
            // of a separate spinner.
            Button(onClick = onAction, enabled = actionEnabled && !loading, progressIndicator = loading) {
                Text(actionLabel)
            }
        } else if (loading) {
            // With no action, loading shows a small spinner under the text.
            CircularProgressIndicator(Modifier.size(24.dp))
        }
    }
}

@Composable
fun RevivedCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Clipping before the background gives the background rounded corners. Padding after it keeps
    // the content inside the colored area.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(ColorPalette.darkPurple)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** A home tab: titled top bar with [actions], the tab bar as [bottomBar]. */
@Composable
fun RevivedTabScaffold(
    title: String,
    bottomBar: @Composable (PaddingValues) -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // The top bar receives the scaffold's padding through its slot and applies it to itself.
    Scaffold(
        topBar = { padding ->
            TopBar(
                title = { Text(title, fontSize = 24.sp, fontWeight = FontWeight.W800, maxLines = 1) },
                modifier = Modifier.padding(padding),
                actions = actions,
            )
        },
        bottomBar = bottomBar,
        content = content,
    )
}

/**
 * A lazy list's state that keeps the list at its top when [keys], what it shows in order, change: the state keeps its
 * first visible item by key, so what comes in before it would go in out of view.
 */
@Composable
fun rememberTopKeepingListState(vararg keys: Any?): LazyListState {
    // The state itself survives saved-state restoration. Only the key check below is recomputed.
    val state = rememberLazyListState()
    // Read before the list lays out the change: whether it was at its top.
    remember(*keys) { if (state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0) state.requestScrollToItem(0) }
    return state
}

@Composable
fun RevivedIconAction(
    icon: Painter,
    contentDescription: String?,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // An icon-only button. contentDescription may be null for purely decorative icons.
    IconButton(onClick = onClick, enabled = enabled) { Icon(icon, contentDescription) }
}

@Composable
fun RevivedSecondaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The faint white fill and white content mark this button as secondary.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        color = ColorPalette.faintWhite,
        contentColor = ColorPalette.white,
    ) { Text(label) }
}

/** A titled dialog: [text] above [buttons]. */
@Composable
fun RevivedDialog(
    onDismiss: () -> Unit,
    title: String,
    buttons: @Composable ColumnScope.() -> Unit = {},
    text: @Composable ColumnScope.() -> Unit = {},
) {
    // Tapping outside or pressing back calls onDismiss. The dialog does not close itself.
    Dialog(onDismissRequest = onDismiss) {
        // The column scrolls vertically, so long content such as a member list stays reachable.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(ColorPalette.darkPurple)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The title comes first, then text, then the buttons.
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            text()
            buttons()
        }
    }
}

/** A user's avatar, colored stably by [seed]. */
@Composable
fun RevivedAvatar(displayName: String?, avatarUrl: String?, seed: String, size: Dp) {
    // Random(seed.hashCode()) is deterministic for a given string, so the same seed always gets
    // the same default color. The seed also becomes the user id.
    UserAvatar(
        user = UserSummary.EMPTY.copy(
            id = UserId(seed),
            defaultColor = ColorPalette.randomHereColor(Random(seed.hashCode())),
            displayName = displayName,
            avatar = avatarUrl?.let { MediaSource.Remote(Uri.parse(it), MediaSource.AssetType.AvatarAsset) },
        ),
        modifier = Modifier.size(size),
    )
}

@Composable
fun RevivedSectionHeader(title: String) {
    Text(
        title,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        fontSize = 16.sp,
        fontWeight = FontWeight.W700,
    )
}

@Composable
fun RoomError(error: RevivedRoomsManager.Error) {
    // The when is an expression, so it must cover every Error case. A new case will not compile
    // until it gets a string here. InvalidResponse and Unavailable share the generic message.
    Text(
        stringResource(
            when (error) {
                RevivedRoomsManager.Error.Network -> R.string.revived_rooms_network_error
                RevivedRoomsManager.Error.NotFound -> R.string.revived_room_not_found
                RevivedRoomsManager.Error.NoPermission -> R.string.revived_room_denied
                RevivedRoomsManager.Error.RoomFull -> R.string.revived_room_full
                RevivedRoomsManager.Error.SessionExpired -> R.string.revived_rooms_session_expired
                RevivedRoomsManager.Error.RateLimited -> R.string.revived_rooms_rate_limited
                RevivedRoomsManager.Error.Conflict -> R.string.revived_board_conflict
                RevivedRoomsManager.Error.UnreadablePhoto -> R.string.revived_board_photo_unreadable
                RevivedRoomsManager.Error.InvalidResponse,
                RevivedRoomsManager.Error.Unavailable -> R.string.revived_rooms_error
            },
        ),
    )
}

/** Draft field and send button; the draft is capped at [maxLength]. */
@Composable
fun RevivedComposer(
    draft: String,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    enabled: Boolean,
    canSend: Boolean,
    sending: Boolean,
    maxLength: Int,
    padding: PaddingValues = PaddingValues(),
) {
    // The caller's padding is applied first, then the composer's own spacing inside it.
    Row(
        Modifier.fillMaxWidth().padding(padding).padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Input is cut to maxLength before it reaches onDraftChange, so a longer paste is
        // truncated rather than rejected.
        TextField(
            value = draft,
            onValueChange = { onDraftChange(it.take(maxLength)) },
            modifier = Modifier.weight(1f),
            enabled = enabled && !sending,
            label = stringResource(R.string.revived_message_draft),
            maxLines = 4,
            limit = maxLength,
        )
        // While sending, a spinner takes the send button's place and the field is disabled.
        if (sending) {
            CircularProgressIndicator(Modifier.size(24.dp))
        } else {
            // Send is enabled only when the composer is enabled and the caller reports the draft
            // can be sent.
            RevivedIconAction(Icons.sendChat, stringResource(R.string.revived_send_message), onSend, enabled && canSend)
        }
    }
}

/**
 * GIF or sticker search over [gifs] (query, stickers, offset), picked with [onPick] (with whether it was
 * picked on the sticker page); [onCreate] offers the sticker maker on the sticker page.
 */
@Composable
fun RevivedGifPicker(
    stickers: Boolean,
    gifs: suspend (String, Boolean, Int) -> Result<List<LocalGif>>,
    onPick: (LocalGif, sticker: Boolean) -> Unit,
    onDismiss: () -> Unit,
    stickersAvailable: Boolean = false,
    onCreate: (() -> Unit)? = null,
) {
    // The page starts from stickers. rememberSaveable has no key, so later changes to stickers do
    // not switch it.
    var picker by rememberSaveable { mutableStateOf(if (stickers) GifPicker.Stickers else GifPicker.Gifs) }
    var query by rememberSaveable { mutableStateOf("") }
    // Results are not saved. A null value means a search is pending, and the UI shows loading for
    // it.
    var results by remember { mutableStateOf<Result<List<LocalGif>>?>(null) }
    val sticker = picker == GifPicker.Stickers
    // Debounced search; an empty query lists what the server trends.
    LaunchedEffect(picker, query) {
        // Any page or query change restarts this effect and cancels the previous one, even during
        // the delay, so only a query left unchanged for 300 ms is searched. Only offset 0, the
        // first page, is ever requested.
        results = null
        delay(300)
        // The query is trimmed before searching, so queries that differ only by surrounding spaces
        // return the same results.
        results = gifs(query.trim(), sticker, 0)
    }
    RevivedBottomSheet(onDismiss = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(ColorPalette.darkPurple).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(if (sticker) R.string.revived_board_pick_sticker else R.string.revived_board_pick_gif),
                    modifier = Modifier.weight(1f),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                RevivedIconAction(Icons.clear, stringResource(R.string.revived_board_picker_close), onDismiss)
            }
            // The page switch appears only when stickers are available. The current page's button
            // is disabled.
            if (stickersAvailable) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    GifPicker.entries.forEach { option ->
                        RevivedSecondaryButton(
                            stringResource(if (option == GifPicker.Gifs) R.string.revived_board_gif else R.string.revived_board_sticker),
                            { picker = option },
                            enabled = option != picker,
                        )
                    }
                }
            }
            TextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(if (sticker) R.string.revived_board_search_stickers else R.string.revived_board_search_gifs),
            )
            // The sticker maker button shows only on the sticker page, and only when a maker
            // callback was given.
            if (sticker && onCreate != null) {
                RevivedSecondaryButton(stringResource(R.string.revived_sticker_make), onCreate, Modifier.fillMaxWidth())
            }
            // Copying the state into a local value lets the when smart-cast it.
            val current = results
            // The order is: pending, then failure, then empty, then the grid, so getOrThrow is
            // reached only on success.
            when {
                current == null -> RevivedLoading()
                current.isFailure -> Text(stringResource(R.string.revived_board_gifs_error))
                current.getOrThrow().isEmpty() -> Text(stringResource(R.string.revived_board_gifs_empty))
                else -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(96.dp),
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The items are keyed by gif id, so the ids must be unique within a result
                    // list. Each tile keeps the gif's aspect ratio, falling back to square when
                    // the ratio is not finite and positive, and reports the current page on pick.
                    items(current.getOrThrow(), key = { it.id }) { gif ->
                        Image(
                            source = MediaSource.Remote(Uri.parse(gif.preview), MediaSource.AssetType.PickerAsset),
                            contentDescription = stringResource(
                                if (sticker) R.string.revived_board_add_sticker_item else R.string.revived_board_add_gif_item,
                            ),
                            modifier = Modifier
                                .aspectRatio((gif.width / gif.height).toFloat().takeIf { it.isFinite() && it > 0f } ?: 1f)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { onPick(gif, sticker) },
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            }
            // The attribution line shows on every state of the sheet, including loading and
            // errors.
            Text(stringResource(R.string.revived_board_powered_by_giphy), fontSize = 12.sp)
        }
    }
}

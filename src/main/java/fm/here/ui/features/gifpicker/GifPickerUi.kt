/*
 * Draws the GIF picker as a column: a search field with trending terms, a staggered grid of Giphy
 * results and a bar of four mode tabs. All it shows comes from GifPicker.State, and every action
 * goes back as a GifPicker.Event through state.send, so the composables keep only scroll, focus
 * and animation state. Query text changes scroll the grid and the trending row to the top. The
 * last grid item asks for the next page. The host type sets the height and whether trending terms
 * show.
 */
package fm.here.ui.features.gifpicker

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toImmutableList
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.HostType
import fm.here.uicore.navigation.LocalHostType
import fm.here.uicore.util.rememberKeyboardController
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/** Modal picker UI; rendering is delegated to [GifPickerContent]. */
object GifPickerUi : Ui<GifPicker.State> {
  /**
   * Only forwards to GifPickerContent, which takes the same state and modifier.
   */
  @Composable override fun Content(state: GifPicker.State, modifier: Modifier) = GifPickerContent(state, modifier)
}

/**
 * Shared by the typed text and the placeholder, so the placeholder sits exactly where typed text
 * appears.
 */
private val TextFieldStyle = TextStyle(
    color = ColorPalette.white,
    fontSize = 16.sp,
    fontWeight = FontWeight.W500,
    lineHeight = 24.sp,
)

/**
 * Both the bar's fixed height and the least room the picker needs before it draws the bar at all.
 */
private val BottomBarHeight = 48.dp

/**
 * Used for both the vertical gap between rows and the horizontal gap between columns of the result
 * grid.
 */
private val GifGridSpace = 4.dp

/**
 * Only the grid is weighted, so Column measures the search area and bottom bar first and the grid
 * fills whatever height is left.
 */
@Composable
internal fun GifPickerContent(
    state: GifPicker.State,
    modifier: Modifier = Modifier,
) {
    // Background the whole picker and consume the ambient content padding
    Column(
        modifier = modifier
            .background(ColorPalette.darkPurple)
            .consumeContentPadding()
            .let {
                // Root hosts keep the incoming height, while embedded and sheet hosts fix it at
                // 320dp and 500dp so the weighted grid has a bounded height to fill.
                when (LocalHostType.current) {
                    is HostType.Root -> it
                    is HostType.Embedded -> it.height(320.dp)
                    is HostType.Sheet -> it.height(500.dp)
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val contentGridState = rememberLazyStaggeredGridState()
        // Keyed on the text alone, so cursor or selection moves do not scroll, but each edit,
        // clear or trending tap sends the grid back to its first item.
        LaunchedEffect(state.searchQuery.text) {
            contentGridState.scrollToItem(index = 0)
        }

        // Emoji mode hides the whole search area; the field is also disabled while it animates
        // out.
        AnimatedVisibility(state.mode != GifPicker.Mode.EMOJI) {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                val coroutineScope = rememberCoroutineScope()
                val keyboardController = rememberKeyboardController()

                // Pressing the keyboard's search action resends the current query as a SetQuery
                // event, then hides the keyboard from a coroutine in this composition's scope.
                GifSearchField(
                    value = state.searchQuery,
                    onValueChange = { state.send(GifPicker.Event.SetQuery(it)) },
                    enabled = state.mode != GifPicker.Mode.EMOJI,
                    onSearchClick = {
                        state.send(GifPicker.Event.SetQuery(searchQuery = state.searchQuery))
                        coroutineScope.launch { keyboardController.hide() }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = stringResource(R.string.gif_search_placeholder),
                    isLoading = state.isLoading,
                )

                // Embedded hosts, and any state with no trending terms, stop after the search
                // field, so the trending row and its scroll state are never created.
                if (LocalHostType.current is HostType.Embedded || state.trendingSearches.isEmpty()) return@Column

                val lazyListState = rememberLazyListState()
                // Keeps the trending row in step with the grid: any text change scrolls it back to
                // its first term.
                LaunchedEffect(state.searchQuery.text) {
                    lazyListState.scrollToItem(index = 0)
                }

                LazyRow(modifier = Modifier.height(48.dp), state = lazyListState) {
                    // Each term is its own key, so the list must not hold the same term twice,
                    // since LazyRow rejects duplicate keys. Tapping a term sends it as a new
                    // TextFieldValue, which puts the cursor at the start.
                    val trendingSearches = state.trendingSearches.toImmutableList()
                    items(trendingSearches, key = { it }) { search ->
                        TrendingSearchButton(
                            text = search,
                            onClick = { state.send(GifPicker.Event.SetQuery(TextFieldValue(search))) },
                        )
                    }
                }
            }
        }

        // Unknown resources are dropped unless showUnknownItems is set; the list is rebuilt only
        // when results or that flag change, not on other state updates.
        val content = remember(state.results, state.showUnknownItems) {
            state.results.values
                .let { values -> if (state.showUnknownItems) values else values.filter { it !is GiphyResource.Unknown } }
                .toImmutableList()
        }

        // Adaptive fits as many columns as the minimum allows: with the 4dp gap, a 360dp-wide grid
        // gives (360+4)/(160+4) = 2 columns for GIF and text, (360+4)/(120+4) = 2 for stickers and
        // (360+4)/(64+4) = 5 for emoji. Remembered per mode, so the spec changes only on a mode
        // switch.
        val gifGridCells = remember(state.mode) {
            StaggeredGridCells.Adaptive(
                minSize = when (state.mode) {
                    GifPicker.Mode.GIF,
                    GifPicker.Mode.TEXT,
                    -> 160.dp

                    GifPicker.Mode.STICKER -> 120.dp
                    GifPicker.Mode.EMOJI -> 64.dp
                },
            )
        }

        ContentGrid(
            gridColumns = gifGridCells,
            gridState = contentGridState,
            items = content,
            modifier = Modifier
                .weight(1f)
                .then(
                    if (state.mode != GifPicker.Mode.EMOJI) {
                        Modifier
                    } else {
                        // Emoji mode has no search area above the grid, so an 8dp top inset takes
                        // its place.
                        Modifier.padding(top = 8.dp)
                    }
                ),
            onItemClick = { state.send(GifPicker.Event.OnResourceClick(it)) },
            onLastReached = { state.send(GifPicker.Event.OnLastReached) },
        )

        // Column measures this unweighted child before the weighted grid, so maxHeight is the
        // height left after the search area; under 48dp the bar is dropped rather than squeezed.
        BoxWithConstraints {
            if (maxHeight < BottomBarHeight) return@BoxWithConstraints

            val coroutineScope = rememberCoroutineScope()
            // Tapping a different tab switches mode and jumps the grid straight to the top.
            // Tapping the tab already shown scrolls back to the top with animation, and does
            // nothing when the grid is already there. The state.mode read here belongs to the
            // state this lambda was composed with, not to the state the event produces.
            BottomBar(
                onClick = { pickerMode ->
                    state.send(GifPicker.Event.SetMode(pickerMode))
                    if (state.mode != pickerMode) {
                        coroutineScope.launch {
                            contentGridState.scrollToItem(index = 0)
                        }
                    } else if (contentGridState.canScrollBackward) {
                        // An undispatched start begins the scroll animation at once inside the
                        // click handler instead of waiting for the coroutine to be dispatched.
                        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
                            contentGridState.animateScrollToItem(index = 0)
                        }
                    }
                },
                currentMode = state.mode,
            )
        }
    }
}

/**
 * Single-line search field whose pill decoration collapses when vertical room is short. The
 * caller's interactionSource is shared by the field, its press indication and the placeholder's
 * focus check.
 */
@Composable
private fun GifSearchField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    isLoading: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    BoxWithConstraints {
        // The decoration measures against the BoxWithConstraints height. At 72dp or more it
        // animates to a 48dp pill with 12dp vertical and 20dp horizontal padding and 6dp corners,
        // exactly 48 + 2*12 = 72dp tall. Below that, padding and corners animate to zero and the
        // pill takes the whole available height.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            textStyle = TextFieldStyle,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchClick() }),
            singleLine = true,
            cursorBrush = SolidColor(ColorPalette.white),
            interactionSource = interactionSource,
            decorationBox = { decorated ->
                val enoughRoom = updateTransition(maxHeight >= 72.dp, label = "enoughRoom")
                val vPadding by enoughRoom.animateDp(label = "vPad") { if (it) 12.dp else 0.dp }
                val hPadding by enoughRoom.animateDp(label = "hPad") { if (it) 20.dp else 0.dp }
                val height by enoughRoom.animateDp(label = "height") { if (it) 48.dp else this@BoxWithConstraints.maxHeight }
                val cornerRadius by enoughRoom.animateDp(label = "radius") { if (it) 6.dp else 0.dp }

                Row(
                    modifier = Modifier
                        .padding(horizontal = hPadding, vertical = vPadding)
                        .height(height)
                        .clip(RoundedCornerShape(cornerRadius))
                        .background(ColorPalette.faintWhite)
                        .indication(
                            interactionSource = interactionSource,
                            indication = LocalIndication.current,
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Spinner and Giphy mark swap inside a fixed 20dp slot, so the text never
                    // shifts while loading toggles.
                    AnimatedContent(
                        targetState = isLoading,
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .size(20.dp),
                        contentAlignment = Alignment.Center,
                        label = "search",
                    ) { loading ->
                        SearchIcon(isLoading = loading)
                    }

                    // Weighted to take the row's space between the leading icon and the clear
                    // button; propagateMinConstraints gives the placeholder and the field the same
                    // minimum size, both anchored top-start.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.TopStart,
                        propagateMinConstraints = true,
                    ) {
                        val isFocused by interactionSource.collectIsFocusedAsState()
                        // The placeholder is hidden once any text exists, dimmed to 0.35 while the
                        // empty field is focused, and fully shown when the field is empty and
                        // unfocused.
                        val alpha by animateFloatAsState(
                            targetValue = if (value.text.isEmpty().not()) 0.0f else {
                                if (isFocused) 0.35f else 1.0f
                            },
                            label = "search text alpha",
                        )

                        Text(
                            text = placeholder,
                            modifier = Modifier.alpha(alpha),
                            maxLines = 1,
                            style = TextFieldStyle,
                        )
                        // Drawn after the placeholder, so the typed text and cursor sit on top of
                        // it.
                        decorated()
                    }

                    // Shown only for non-blank text, so whitespace-only input hides the
                    // placeholder but offers no clear button.
                    AnimatedVisibility(visible = (value.text.isBlank()).not()) {
                        // Clearing goes through onValueChange like typing, so the caller sees it
                        // as an ordinary change of the query to empty.
                        IconButton(onClick = { onValueChange(TextFieldValue("")) }) {
                            ClearSearchIcon()
                        }
                    }
                }
            },
        )
    }
}

@Composable
internal fun TrendingSearchButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the 16dp sides belong to the tap area.
    Row(
        modifier = modifier
            .clickable(
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = Icons.trending,
            tint = ColorPalette.hereGray,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = text)
    }
}

/**
 * Each item is keyed by its id, so ids must be unique within the list; the keys also let the grid
 * keep its position when results are appended.
 */
@Composable
private fun ContentGrid(
    gridColumns: StaggeredGridCells,
    gridState: LazyStaggeredGridState,
    items: PersistentList<GiphyResource>,
    modifier: Modifier = Modifier,
    onItemClick: (GiphyResource) -> Unit = {},
    onLastReached: () -> Unit = {},
) {
    LazyVerticalStaggeredGrid(
        columns = gridColumns,
        modifier = modifier,
        state = gridState,
        verticalItemSpacing = GifGridSpace,
        horizontalArrangement = Arrangement.spacedBy(GifGridSpace),
    ) {
        // Each item gets the whole list so it can tell whether it is the last one.
        itemsIndexed(items, key = { _, it -> it.id }) { index, resource ->
            GifItem(resource, index, items, onItemClick, onLastReached)
        }
    }
}

/**
 * The search field's leading icon: a spinner while results load, the Giphy mark otherwise.
 */
@Composable
private fun SearchIcon(isLoading: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(
            color = ColorPalette.hereOrange,
            strokeWidth = 2.dp,
        )
    } else {
        Image(
            painter = Images.giphySearch,
            contentDescription = null,
        )
    }
}

@Composable
private fun ClearSearchIcon() {
    Icon(
        painter = Icons.clear,
        contentDescription = "Clear",
    )
}

/**
 * One result at its own aspect ratio (square when it has no size), clipped and clickable. The last
 * item asks for the next page once it is composed.
 */
@Composable
private fun GifItem(
    resource: GiphyResource,
    index: Int,
    items: PersistentList<GiphyResource>,
    onItemClick: (GiphyResource) -> Unit,
    onLastReached: () -> Unit,
) {
    // Only the item at the last index launches the effect. With 25 results, the item at index 24
    // calls onLastReached once, and the call repeats only for a new last item under a different
    // count.
    if (index == items.lastIndex) {
        // Keyed on the item count, so it fires again only after more results arrived.
        LaunchedEffect(items.size) {
            onLastReached()
        }
    }
    // Uses the resource's own width over height, so 480 by 270 gives about 1.78; a zero or
    // negative dimension falls back to 1, a square tile.
    val aspectRatio = if (resource.width > 0f && resource.height > 0f) resource.width / resource.height else 1f
    // Prefers the WebP URL and falls back to the plain url when it is null; Crop fills the tile at
    // the computed ratio.
    Image(
        source = (resource.webpUrl ?: resource.url).toDesign(MediaSource.AssetType.PickerAsset),
        contentDescription = resource.title,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(8.dp))
            .background(ColorPalette.faintWhite)
            .clickable { onItemClick(resource) },
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun GifPickerPreviewContent() = ComposableSingletonsGifPickerUi.samplePreview()

@Composable
private fun BottomBar(
    onClick: (GifPicker.Mode) -> Unit,
    currentMode: GifPicker.Mode,
    modifier: Modifier = Modifier,
) {
    // Four equal-width slots, one per mode; each button reports its mode to onClick and takes its
    // tint from selectedColorForMode.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(BottomBarHeight),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = { onClick(GifPicker.Mode.GIF) }) {
            Icon(
                painter = Icons.gif,
                contentDescription = null,
                tint = selectedColorForMode(GifPicker.Mode.GIF, currentMode),
            )
        }
        IconButton(onClick = { onClick(GifPicker.Mode.STICKER) }) {
            Icon(
                painter = Icons.gifSticker,
                contentDescription = null,
                tint = selectedColorForMode(GifPicker.Mode.STICKER, currentMode),
            )
        }
        IconButton(onClick = { onClick(GifPicker.Mode.TEXT) }) {
            Icon(
                painter = Icons.gifText,
                contentDescription = null,
                tint = selectedColorForMode(GifPicker.Mode.TEXT, currentMode),
            )
        }
        IconButton(onClick = { onClick(GifPicker.Mode.EMOJI) }) {
            Icon(
                painter = Icons.emojisPeople,
                contentDescription = null,
                tint = selectedColorForMode(GifPicker.Mode.EMOJI, currentMode),
            )
        }
    }
}

/**
 * Emerald for the tab that matches the current mode, half-white for every other tab.
 */
private fun selectedColorForMode(targetMode: GifPicker.Mode, currentMode: GifPicker.Mode) = when (currentMode) {
    targetMode -> ColorPalette.hereEmerald
    else -> ColorPalette.halfWhite
}

/**
 * Renders the sample picker inside PreviewSurface and takes no parameters.
 */
@Composable
fun GifPickerContentPreview() {
    PreviewSurface {
        GifPickerPreviewContent()
    }
}

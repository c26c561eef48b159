/*
 * Renders the picker state as a scrolling grid of headers, emoji, emotes and a footer, above a bar
 * holding a category row and a search field. The grid and the category row drive each other: the
 * first visible grid item selects a category, which scrolls the row, and tapping a category
 * scrolls the grid to that header's index. Every user action leaves as an event through
 * state.send. The only local state is the emote waiting for removal confirmation, which also dims
 * that emote. The Circuit Ui object and the preview both render through EmojiPickerContent.
 */
package fm.here.ui.features.emojipicker

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.emoji.data.Emote
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Text
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.consumeContentPadding
import fm.here.design.padding.plus
import fm.here.design.padding.rememberMutablePaddingValues
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.Images
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.LocalTextStyle
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.ui.R
import fm.here.ui.features.emojipicker.EmojiPicker.Event.OnRemoveEmoteConfirmed
import fm.here.ui.features.emojipicker.EmojiPicker.Event.SetSearchQuery
import fm.here.ui.features.emojipicker.EmojiPicker.State
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Activity
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Flags
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Foods
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.HereStickers
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.MyEmotes
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Nature
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Objects
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.People
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Places
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Recents
import fm.here.ui.features.emojipicker.EmojiPicker.State.HeaderItem.Symbols
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.launch
import fm.here.design.components.Button
import fm.here.core.data.ReactionOption
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ExperimentalFoundationApi

/**
 * Stateless Circuit UI that passes the state and modifier straight through, so all layout lives in
 * EmojiPickerContent.
 */
object EmojiPickerUi : Ui<EmojiPicker.State> {
    @Composable
    override fun Content(
        state: EmojiPicker.State,
        modifier: Modifier,
    ) {
        EmojiPickerContent(
            state = state,
            modifier = modifier,
        )
    }
}

@Composable
internal fun EmojiPickerContent(
    state: State,
    modifier: Modifier = Modifier,
) {
    // Both scroll states are remembered here because each list is scrolled from the other's state:
    // the grid from category taps, and the row from the grid's first visible item.
    val gridState: LazyGridState = rememberLazyGridState()
    val categoryListState = rememberLazyListState()

    // Header items in the list along with the index where they appear.
    // It's keyed on the list.
    val categories: PersistentMap<State.HeaderItem, Int> = remember(state.items) {
        // For items [Recents, a, b, People, c] this gives {Recents=0, People=3}. toMap keeps
        // first-seen order, and both the lookup below and the category row rely on entries
        // iterating in grid order. A header listed twice keeps its first position but its last
        // index.
        state.items.mapIndexedNotNull { index, item ->
            if (item is State.HeaderItem) item to index else null
        }.toMap().toImmutableMap()
    }

    // Index of the last category whose header is at or before the first visible grid item.
    val latestCategories = rememberUpdatedState(categories)
    // The result is a position in the entries list, not a grid index, which matches the index the
    // category row uses. With the map above and the first visible item at 4, the reversed scan
    // hits People (3 ≤ 4) at position 1; at item 2 it falls back to Recents at 0; an empty map
    // also gives 0. derivedStateOf notifies readers only when this position changes, not on every
    // scrolled item. It reads the map through rememberUpdatedState because the remember has no
    // keys and would otherwise keep the first map.
    val visibleCategoryIndex: Int by remember {
        derivedStateOf {
            val firstItem = gridState.firstVisibleItemIndex
            latestCategories.value.entries
                .withIndex()
                .reversed()
                .firstOrNull { (_, entry) ->
                    entry.value <= firstItem
                }?.index
                ?: 0
        }
    }

    // Synchronize the state of the current category with the scrolling category list
    LaunchedEffect(visibleCategoryIndex) {
        // The effect restarts on each new category, which cancels an animation still in flight so
        // the row settles on the latest one.
        launch {
            categoryListState.animateScrollToItem(visibleCategoryIndex)
        }
    }

    // Scroll to top when the search query changes.
    LaunchedEffect(state.searchQuery.text) {
        launch {
            // Keyed on the text only, so cursor or selection changes in the TextFieldValue do not
            // reset the scroll. It also runs once on first composition.
            gridState.scrollToItem(0)
        }
    }

    // Asks for confirmation before an emote is removed.
    var showRemoveEmoteConfirmationFor by remember { mutableStateOf<Emote?>(null) }
    // The dialog is shown while an emote is pending. Confirming clears the pending value before
    // sending the removal event with the captured emote, and dismissing only clears it.
    showRemoveEmoteConfirmationFor?.let {
        RemoveEmoteConfirmationDialog(
            emote = it,
            onDismiss = { showRemoveEmoteConfirmationFor = null },
            onConfirm = {
                showRemoveEmoteConfirmationFor = null
                state.send(OnRemoveEmoteConfirmed(it))
            },
        )
    }

    // Used for category taps, so grid scrolls launched from a click are cancelled when this
    // content leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Read once here and handed to each grid item for the long-press vibration.
    val feedback = LocalHapticFeedback.current

    // Consumes the surrounding content padding so it can be applied per section.
    val paddingValues = rememberMutablePaddingValues()
    // Only the top inset plus 16dp applies to the whole column. The grid later takes the
    // horizontal inset as content padding and the bottom bar takes the horizontal and bottom
    // insets, so the bottom inset falls below the search field rather than the grid.
    Column(
        modifier = modifier
            .background(ColorPalette.darkPurple)
            .consumeContentPadding(paddingValues)
            .padding(paddingValues.take(PaddingValuesSides.Top) + PaddingValues(top = 16.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the grid all the height the bottom bar leaves, which keeps the bar
        // pinned to the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // There are three cases. A non-empty list shows the grid; an empty list with a query
            // shows a no-results message; an empty list with no query is treated as still loading
            // and shows a spinner.
            if (state.items.isNotEmpty()) {
                // This is the inset plus 16dp on each side and 16dp below. It is applied as
                // content padding, so items scroll through it instead of being clipped at the
                // edge.
                val itemPadding = paddingValues.take(PaddingValuesSides.Horizontal)
                    .plus(PaddingValues(horizontal = 16.dp))
                    .plus(PaddingValues(bottom = 16.dp))
                // Item keys are the items themselves, so every item in the list must be distinct
                // by equality or the grid fails on duplicate keys. Headers and the footer span the
                // whole row, while emoji and emotes take one cell. contentType by class lets the
                // grid reuse compositions only between items of the same kind.
                LazyVerticalGrid(
                    modifier = Modifier.fillMaxSize(),
                    columns = EmoteDefaults.Columns,
                    state = gridState,
                    contentPadding = itemPadding,
                    content = {
                        items(
                            items = state.items,
                            key = { it },
                            span = {
                                when (it) {
                                    is State.HeaderItem,
                                    is State.MyStuffFooterItem,
                                    -> GridItemSpan(maxLineSpan)

                                    is State.ReactionItem,
                                    is State.SearchItem,
                                    -> GridItemSpan(1)
                                }
                            },
                            contentType = { it.javaClass },
                        ) { item: State.GridItem ->
                            EmojiGridItem(
                                state = state,
                                item = item,
                                removeEmoteConfirmationEmote = showRemoveEmoteConfirmationFor,
                                onShowRemoveEmoteConfirmation = { showRemoveEmoteConfirmationFor = it },
                                feedback = feedback,
                            )
                        }
                    },
                )
            } else if (state.searchQuery.text.isNotEmpty()) {
                Text(
                    "No results for \'${state.searchQuery.text}\'", modifier = Modifier.padding(16.dp),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                )
            } else {
                CircularProgressIndicator(modifier = Modifier.padding(16.dp).size(48.dp))
            }
        }

        // Bottom bar: the category row sits above the search field, padded by the horizontal and
        // bottom insets left over from the column.
        Column(
            modifier = Modifier.background(ColorPalette.faintWhite).padding(
                paddingValues.take(
                    PaddingValuesSides.Horizontal + PaddingValuesSides.Bottom
                )
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // animateContentSize smooths width changes as the set of categories changes, and the
            // Center arrangement centres the buttons when they all fit.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize(),
                state = categoryListState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                // Iterating the map entries makes index the same position that
                // visibleCategoryIndex yields, so the selected button matches the visible section.
                itemsIndexed(
                    items = categories.entries.toImmutableList(),
                    key = { _, it -> it.key },
                ) { index: Int, item ->
                    CategoryButton(
                        categoryId = item.key,
                        selected = index == visibleCategoryIndex,
                        onClick = {
                            coroutineScope.launch {
                                // Scrolls the grid to the header's grid index. That scroll moves
                                // the first visible item, which updates visibleCategoryIndex and
                                // in turn scrolls this row.
                                gridState.animateScrollToItem(item.value)
                            }
                        },
                    )
                }
            }

            // The field shows state.searchQuery, and every edit, including clearing, goes out as
            // SetSearchQuery. Typed text therefore only appears once a new state carries it back.
            EmojiSearch(
                modifier = Modifier.fillMaxWidth(),
                value = state.searchQuery,
                onValueChange = { state.send(SetSearchQuery(it)) },
            )
        }
    }
}

@Composable
private fun EmojiSearch(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the focus flow survives recomposition; the same source is given to the text
    // field and read by its decoration.
    val interactionSource = remember { MutableInteractionSource() }
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = LocalTextStyle.current.copy(
            color = LocalContentColor.current
        ),
        singleLine = true,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(LocalContentColor.current),
    ) { innerTextField ->
        val isFocused by interactionSource.collectIsFocusedAsState()
        // Drives both the hint and the clear button.
        val hasText = value.text.isNotEmpty()
        // wrapContentWidth with animateContentSize lets the pill grow smoothly when focus makes
        // the text box fill the row.
        Row(
            modifier = Modifier
                .padding(8.dp)
                .heightIn(min = 48.dp)
                .wrapContentWidth()
                .animateContentSize()
                .background(ColorPalette.faintWhite, Shapes.pill)
                .clip(Shapes.pill),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = Icons.search,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(24.dp),
                tint = ColorPalette.faintWhite,
            )
            // Text area only fills the remaining width while focused.
            Box(
                modifier = Modifier
                    .weight(1f, fill = isFocused)
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                contentAlignment = Alignment.CenterStart,
                propagateMinConstraints = true,
            ) {
                // The Box stacks the hint over the empty field at the same start position.
                innerTextField()
                if (!hasText) {
                    Text(
                        stringResource(fm.here.design.R.string.hint_search),
                        modifier = Modifier.alpha(0.5f),
                        fontWeight = FontWeight.W600,
                    )
                }
            }
            AnimatedVisibility(visible = hasText) {
                // Clearing passes an empty TextFieldValue through the same callback as typing, so
                // it reaches the state as an ordinary query change.
                IconButton(onClick = { onValueChange(TextFieldValue()) }) {
                    Icon(
                        painter = Icons.clear,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}

/**
 * This and the icon mapping in CategoryButton are both exhaustive when expressions over the header
 * values. A new header therefore needs a branch in each before the code compiles.
 */
@Composable
internal fun nameForHeaderItem(item: State.HeaderItem): String =
    when (item) {
        People -> stringResource(R.string.emotes_header_people)
        Nature -> stringResource(R.string.emotes_header_nature)
        Foods -> stringResource(R.string.emotes_header_foods)
        Activity -> stringResource(R.string.emotes_header_activity)
        Places -> stringResource(R.string.emotes_header_places)
        Objects -> stringResource(R.string.emotes_header_objects)
        Symbols -> stringResource(R.string.emotes_header_symbols)
        Flags -> stringResource(R.string.emotes_header_flags)
        MyEmotes -> stringResource(R.string.emotes_header_my_stuff)
        Recents -> stringResource(R.string.emotes_header_recents)
        HereStickers -> stringResource(R.string.emotes_header_here_emote_pack)
    }

@Composable
fun RemoveEmoteConfirmationDialog(
    emote: Emote,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // An outside or back dismissal and the Nope button both call onDismiss; only the destructive
    // button confirms. The emote itself serves as the dialog icon.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.button_do_it),
                onClick = onConfirm,
                style = AlertDialogButtonStyle.Destructive,
            )
        },
        dismissButton = {
            AlertDialogButton(
                text = stringResource(R.string.button_nope),
                onClick = onDismiss,
            )
        },
        title = { Text("Remove emote?") },
        icon = { EmoteItem(emote) },
        text = { Text("This emote will be removed from your stuff.") },
    )
}

@Composable
internal fun CategoryButton(
    categoryId: State.HeaderItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val icon: Painter = when (categoryId) {
        Recents -> Icons.emojisRecents
        HereStickers -> Images.here
        MyEmotes -> Icons.myStuff
        People -> Icons.emojisPeople
        Nature -> Icons.emojisNature
        Foods -> Icons.emojisFood
        Activity -> Icons.emojisActivity
        Places -> Icons.emojisPlaces
        Objects -> Icons.emojisObjects
        Symbols -> Icons.emojisSymbols
        Flags -> Icons.emojisFlags
    }

    // A 48dp square with a selectable modifier, so the selected state and the button role reach
    // accessibility services.
    Box(
        modifier = modifier
            .size(48.dp)
            .selectable(
                selected = selected,
                onClick = onClick,
                role = Role.Button,
            )
            .then(
                if (selected) {
                    // Underline for the selected button. In a 48dp box the line runs from x=8dp to
                    // x=40dp at y=46dp; the round caps extend each end by 2dp, and the 4dp stroke
                    // reaches the bottom edge.
                    Modifier.drawBehind {
                        val center = center
                        drawLine(
                            color = ColorPalette.hereEmerald,
                            start = Offset(
                                x = center.x - 16.dp.toPx(),
                                y = size.height - 2.dp.toPx(),
                            ),
                            end = Offset(
                                x = center.x + 16.dp.toPx(),
                                y = size.height - 2.dp.toPx(),
                            ),
                            strokeWidth = 4.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    }
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // align(Center) overrides the Box's BottomCenter alignment, so the icon stays centred
        // while the underline sits at the bottom.
        Icon(
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.Center),
            painter = icon,
            contentDescription = null,
            tint = if (selected) {
                ColorPalette.hereEmerald
            } else {
                ColorPalette.white.copy(alpha = 0.75f)
            }
        )
    }
}

@Preview
@Composable
fun EmojiPickerPreview() = PreviewSurface(Modifier.fillMaxSize()) {
    EmojiPickerContent(state = State.EMPTY)
}

/**
 * One cell of the picker grid: a header, an emoji, an emote (long press on your own offers removal)
 * or the My Stuff footer with its add and create buttons.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EmojiGridItem(
    state: State,
    item: State.GridItem,
    removeEmoteConfirmationEmote: Emote?,
    onShowRemoveEmoteConfirmation: (Emote) -> Unit,
    feedback: HapticFeedback,
) {
    // Emoji from search results and from reaction options both send OnEmojiClick, while emotes
    // send OnEmoteClick. A long press is offered only for emotes under the MyEmotes header,
    // because takeIf hands combinedClickable a null handler everywhere else. Dimming compares by
    // equality, so any cell whose emote equals the pending one is drawn at half alpha.
    when (item) {
        is State.HeaderItem -> EmoteHeaderItem(nameForHeaderItem(item))
        is State.SearchItem -> EmojiItem(item.emoji.value, Modifier.clickable { state.send(EmojiPicker.Event.OnEmojiClick(item.emoji)) })
        is State.ReactionItem -> when (val option = item.reaction) {
            is ReactionOption.EmojiOption ->
                EmojiItem(option.emoji.value, Modifier.clickable { state.send(EmojiPicker.Event.OnEmojiClick(option.emoji)) })
            is ReactionOption.EmoteOption -> EmoteItem(
                option.emote,
                Modifier
                    .alpha(if (option.emote == removeEmoteConfirmationEmote) 0.5f else 1f)
                    .combinedClickable(
                        onLongClick = {
                            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            onShowRemoveEmoteConfirmation(option.emote)
                        }.takeIf { item.header == State.HeaderItem.MyEmotes },
                        onClick = { state.send(EmojiPicker.Event.OnEmoteClick(option.emote)) },
                    ),
            )
        }
        // The footer's buttons only send OnAddEmoteClick or OnCreateStickerClick; nothing here
        // changes local state.
        State.MyStuffFooterItem -> Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { state.send(EmojiPicker.Event.OnAddEmoteClick) }) {
                Icon(Icons.addReaction, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(text = "Add")
            }
            Button(onClick = { state.send(EmojiPicker.Event.OnCreateStickerClick) }) {
                Icon(Icons.face, contentDescription = null, modifier = Modifier.size(16.dp))
                Text(text = stringResource(id = R.string.emotes_button_create))
            }
        }
    }
}

/*
 * Draws the logcat screen from a Logcat.State. A top bar shows a back or close button, the count
 * of filtered lines and a menu. Below it are a filter field and a list of the filtered lines, with
 * the newest line at the bottom. Every user action becomes a Logcat.Event passed to state.send.
 * Only the list's scroll position and whether the menu is open are kept locally. Each row is
 * coloured by its log level, and a long press copies the row.
 */
package fm.here.advanced.features.logcat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.AnnotatedString
import fm.here.uicore.toast.Toaster
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.advanced.R
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.design.components.Checkbox
import fm.here.design.components.DropdownMenu
import fm.here.design.components.DropdownMenuItem
import fm.here.design.components.Icon
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.uicore.toast.rememberToaster
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. It hands off to LogcatContent, which the preview also calls directly.
 */
object LogcatUi : Ui<Logcat.State> {

    @Composable
    override fun Content(state: Logcat.State, modifier: Modifier) {
        LogcatContent(state, modifier)
    }
}

@Composable
internal fun LogcatContent(state: Logcat.State, modifier: Modifier = Modifier) {
    // The clipboard, haptics and toaster are read once here and passed down to every row.
    val clipboardManager = LocalClipboardManager.current
    val haptic = LocalHapticFeedback.current
    val toaster = rememberToaster()
    // Scrolling suspends, so the menu's scroll actions launch in this scope, which lives as long
    // as the composition.
    val coroutineScope = rememberCoroutineScope()

    // This one list state is shared by the top bar's actions, which read it and scroll it, and by
    // the list itself.
    val listState = rememberLazyListState()
    // Keyed on state, so the count is only recomputed when a state that differs by equals arrives.
    val filteredLogLineCount = remember(state) { state.filteredLogLines.size }

    Scaffold(
        modifier = modifier.fillMaxSize(),

        topBar = { contentPadding ->
            TopBar(
                modifier = Modifier.padding(contentPadding),
                navigationIcon = {
                    if (state.canGoBack) {
                        // With canGoBack the button pops the navigation stack. Otherwise it sends
                        // FinishActivity and shows a close icon.
                        IconButton(onClick = { state.send(Logcat.Event.GoBack) }) {
                            Icon(Icons.arrowBack, contentDescription = "Back")
                        }
                    } else {
                        IconButton(onClick = { state.send(Logcat.Event.FinishActivity) }) {
                            Icon(Icons.clear, contentDescription = "Close")
                        }
                    }
                },
                title = {
                    Text("Logcat")
                    Spacer(Modifier.size(8.dp))
                    Text(
                        text = "(${filteredLogLineCount} lines)",
                        fontWeight = FontWeight.Normal
                    )
                },
                actions = {
                    val hasItems by remember {
                        // layoutInfo changes on every scroll. derivedStateOf means only a change
                        // in the > 0 result recomposes the actions.
                        derivedStateOf { listState.layoutInfo.totalItemsCount > 0 }
                    }

                    if (state.canLaunchAdjacent) {
                        IconButton(
                            onClick = { state.send(Logcat.Event.LaunchAdjacent) },
                            enabled = hasItems
                        ) {
                            Icon(Icons.launch, contentDescription = "Launch adjacent")
                        }
                    }

                    var showPopupMenu by remember { mutableStateOf(false) }

                    IconButton(onClick = { showPopupMenu = true }, enabled = hasItems) {
                        Icon(Icons.moreVert, contentDescription = "Menu")

                        // Placed inside the button's content so the menu anchors to it. Its
                        // visibility is the local showPopupMenu flag.
                        DropdownMenu(
                            expanded = showPopupMenu,
                            onDismissRequest = { showPopupMenu = false }
                        ) {
                            // Sends the opposite of the current flag. The checkbox has no handler
                            // of its own, so a click anywhere on the row toggles it. This item
                            // leaves the menu open.
                            DropdownMenuItem(
                                leadingIcon = { Checkbox(checked = state.enableDetailedLogging, onCheckedChange = null) },
                                text = { Text("Enable detailed logging") },
                                onClick = { state.send(Logcat.Event.EnableDetailedLogging(!state.enableDetailedLogging)) }
                            )
                            // The scroll, email and clear items appear only while hasItems is
                            // true.
                            if (hasItems) {
                                // The launch returns at once, so the menu closes without waiting
                                // for the scroll to finish.
                                DropdownMenuItem(
                                    leadingIcon = { Icon(painterResource(R.drawable.ic_scroll_to_top), contentDescription = null) },
                                    text = { Text("Scroll to start") },
                                    onClick = {
                                        coroutineScope.launch { listState.scrollToStart() }

                                        showPopupMenu = false
                                    }
                                )
                                DropdownMenuItem(
                                    leadingIcon = { Icon(painterResource(R.drawable.ic_scroll_to_bottom), contentDescription = null) },
                                    text = { Text("Scroll to end") },
                                    onClick = {
                                        coroutineScope.launch { listState.scrollToEnd() }

                                        showPopupMenu = false
                                    }
                                )

                                // The presenter handles Email and Clear. This menu only sends the
                                // event and closes.
                                DropdownMenuItem(
                                    leadingIcon = { Icon(Icons.email, contentDescription = null) },
                                    text = { Text("Email") },
                                    onClick = {
                                        state.send(Logcat.Event.Email)

                                        showPopupMenu = false
                                    }
                                )
                                DropdownMenuItem(
                                    leadingIcon = { Icon(Icons.delete, contentDescription = null) },
                                    text = { Text("Clear") },
                                    onClick = {
                                        state.send(Logcat.Event.Clear)

                                        showPopupMenu = false
                                    }
                                )
                            }
                        }
                    }
                }
            )
        }
    ) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top))) {
            // May be null when no software keyboard is present, hence the safe call on Done.
            val keyboardController = LocalSoftwareKeyboardController.current

            // The field always shows state.filterBy, and each keystroke sends FilterBy. Its clear
            // button sends FilterBy with an empty string.
            TextField(
                value = state.filterBy,
                onValueChange = { state.send(Logcat.Event.FilterBy(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = "Filter by ...",
                trailingIcon = {
                    IconButton(onClick = { state.send(Logcat.Event.FilterBy("")) }) {
                        Icon(Icons.clear, contentDescription = "Clear")
                    }
                },
                status = TextFieldStatus.Hidden,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
            )

            // reverseLayout draws index 0 at the bottom. weight(1f) gives the list all the height
            // left below the filter field. Only the top padding goes to the Column. The bottom and
            // side padding become content padding, so rows can scroll under it.
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                contentPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal),
                reverseLayout = true,
                verticalArrangement = Arrangement.Top,
            ) {
                // An empty item with a fixed key at index 0, which is the bottom. The lazy list
                // holds its position by the key of the first visible item. While a view is at the
                // bottom, that item is this anchor, so new lines appear just above it and stay in
                // sight.
                item(key = "stable sort") {}

                // Reversed so the last (newest) line is item 1. For lines with indexes 0..100,
                // index 100 sits just above the anchor and index 0 is the last item, at the top.
                val list = state.filteredLogLines.asReversed()
                // Keys are the lines' index values, which must be unique among the filtered lines,
                // because Compose rejects duplicate keys.
                items(
                    list,
                    key = { it.index }
                ) { log ->
                    LogLineItem(
                        log = log,
                        clipboard = clipboardManager,
                        haptic = haptic,
                        toaster = toaster,
                    )
                }
            }
        }
    }
}

/**
 * The timestamp goes on the first line, then the tag and message. The level letter is shown only
 * through the colour. For tag "Net" and message "ok" the text is the timestamp, a newline, then
 * "Net: ok".
 */
internal fun LogLine.format(): String = "${timestamp}\n${tag}: ${message}"

/**
 * Maps the level letter to a colour. E and F share red, D and V share gray. Any other letter
 * leaves the colour unspecified.
 */
internal fun LogLine.toColor(): Color = when (logLevel) {
    'D' -> ColorPalette.hereGray
    'E' -> ColorPalette.hereRed
    'F' -> ColorPalette.hereRed
    'I' -> Color.White
    'V' -> ColorPalette.hereGray
    'W' -> ColorPalette.hereYellow
    else -> Color.Unspecified
}

/**
 * One log line in its level's colour. A long press copies the whole line to the clipboard.
 */
@Composable
private fun LogLineItem(
    log: LogLine,
    clipboard: ClipboardManager,
    haptic: HapticFeedback,
    toaster: Toaster,
) {
    // Shows format(), but a long press copies log.toString(). pointerInput is keyed on log, so
    // gesture detection restarts when a row is reused for another line. Without that, the handler
    // would keep copying the old line.
    Text(
        text = log.format(),
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(log) {
                detectTapGestures(onLongPress = {
                    clipboard.setText(AnnotatedString(log.toString()))
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    toaster.show("Copied to clipboard", isShort = true)
                })
            }
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = log.toColor(),
    )
}

/**
 * The list is reversed, so the start of the log (its oldest line) is the last item, drawn at the top.
 */
private suspend fun LazyListState.scrollToStart() {
    // For 101 lines plus the anchor, 102 items, this scrolls to index 101. With 0 items,
    // coerceAtLeast turns -1 into 0.
    scrollToItem((layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
}

/**
 * The newest line sits just above the anchor item at index 0, drawn at the bottom.
 */
private suspend fun LazyListState.scrollToEnd() {
    scrollToItem(0)
}

@ScreenPreviews
@Composable
private fun LogcatContentPreview() = PreviewSurface {
    // Builds 101 sample lines for indexes 0..100, each message being its index. Levels cycle D, E,
    // I, W by index modulo 4, so for these non-negative indexes the else branch is never reached.
    LogcatContent(
        state = Logcat.State(
            canGoBack = true,
            canLaunchAdjacent = false,
            enableDetailedLogging = false,
            logLines = (0..100).map { it ->
                LogLine(
                    index = it,
                    timestamp = "2024-01-01T00:00:00.000Z",
                    logLevel = when (it % 4) {
                        0 -> 'D'
                        1 -> 'E'
                        2 -> 'I'
                        3 -> 'W'
                        else -> throw IllegalStateException()
                    },
                    tag = "DIContainer",
                    message = "$it"
                )
            }.toImmutableList(),
            filterBy = "",
            filteredLogLines = emptyImmutableList(),
            send = {},
        )
    )
}

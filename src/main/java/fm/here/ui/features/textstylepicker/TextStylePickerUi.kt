/*
 * Renders the text style picker as a dark purple column of three horizontally scrolling rows, for
 * message colour, font family and font size. TextStylePickerUi hands Circuit's state to
 * TextStylePickerContent. That function converts the state's core style to a design MessageStyle
 * and passes it down. Each row reports a tap as a changed copy of that style, which is converted
 * back and sent as a SetStyle event. Each row computes a starting scroll index once, then animates
 * to the selected item whenever the selection or its list changes.
 */
package fm.here.ui.features.textstylepicker

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.data.immutableListOf
import fm.here.design.components.Text
import fm.here.design.components.chat.MessageStyle
import fm.here.design.components.chat.copy
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.MessageColor
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.uicore.data.toCore
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.HostType
import fm.here.uicore.navigation.LocalHostType
import kotlinx.collections.immutable.PersistentList

/**
 * Content only forwards state and modifier, so all of the layout lives in TextStylePickerContent.
 */
public object TextStylePickerUi : Ui<TextStylePicker.State> {
  @Composable
  override fun Content(
    state: TextStylePicker.State,
    modifier: Modifier,
  ): Unit =
    TextStylePickerContent(
      state,
      modifier,
    )
}

@Composable
internal fun TextStylePickerContent(
    state: TextStylePicker.State,
    modifier: Modifier = Modifier
) {
    val hostType = LocalHostType.current
    // Embedded hosts get 8.dp of vertical padding; any other host gets 32.dp.
    val topPadding = when (hostType) {
        is HostType.Embedded -> 8.dp
        else -> 32.dp
    }
    // Modifier order matters here: the background is drawn before the content and IME padding are
    // applied, so the purple also fills the inset area, and the vertical padding is taken inside
    // what remains. The callback is remembered per state object, so a new state yields a new
    // lambda that sends through that state's own send.
    TextFormatContent(
        messageStyle = state.style?.toDesign(),
        onMessageColorSelected = remember(state) {{ style ->
            state.send(TextStylePicker.Event.SetStyle(style.toCore()))
        }},
        modifier = modifier
            .fillMaxWidth()
            .background(ColorPalette.darkPurple)
            .consumeContentPadding()
            .imePadding()
            .padding(vertical = topPadding)
    )
}

@Composable
private fun TextFormatContent(messageStyle: MessageStyle?, onMessageColorSelected: (MessageStyle) -> Unit, modifier: Modifier = Modifier) {
    // The rows are stacked 24.dp apart, and each fills the width.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With no style, the default colour is shown as current. Picking a colour replaces both
        // the background and content colours in one copy and keeps font and size. All three
        // callbacks are remembered again when the style changes, so each copy starts from the
        // latest style.
        MessageColorSelector(
            current = messageStyle?.color ?: MessageColor.default,
            onColorSelected = remember(onMessageColorSelected, messageStyle) {{ messageColor ->
                onMessageColorSelected(
                    messageStyle.copy(
                        background = messageColor.background,
                        content = messageColor.content
                    )
                )
            }},
            modifier = Modifier.fillMaxWidth()
        )
        // The font pills are drawn in the current message colours, so picking a colour restyles
        // this row too.
        MessageFontFamilySelector(
            current = messageStyle?.fontFamily,
            onFontSelected = remember(onMessageColorSelected, messageStyle) {{ font ->
                onMessageColorSelected(
                    messageStyle.copy(
                        fontFamily = font
                    )
                )
            }},
            color = messageStyle?.color ?: MessageColor.default,
            modifier = Modifier.fillMaxWidth()
        )
        MessageFontSizeSelector(
            current = messageStyle?.fontSize,
            onSizeSelected = remember(onMessageColorSelected, messageStyle) {{ size ->
                onMessageColorSelected(
                    messageStyle.copy(
                        fontSize = size
                    )
                )
            }},
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * A colour row that is public and takes its colour list as a parameter, defaulting to every
 * MessageColor.
 */
@Composable
fun MessageColorSelector(
    current: MessageColor,
    onColorSelected: (MessageColor) -> Unit,
    modifier: Modifier = Modifier,
    colors: PersistentList<MessageColor> = MessageColor.all
) {
    // Computed only on the first composition; later changes to current move the row through the
    // effect below. A colour missing from the list gives -1, which is clamped to 0, so the row
    // starts at its first item.
    val initialIndex = remember {
        colors.indexOf(current).coerceAtLeast(0)
    }

    val listState = rememberLazyListState(initialIndex)

    // Keep the selected item in view, a quarter of the viewport in from the start
    LaunchedEffect(colors, current) {
        // Example: in a 1080 px wide viewport the offset is -270, so the selected item settles
        // about 270 px in from the start edge. A colour not in the list leaves the scroll where it
        // is. A change of colors or current restarts this effect and cancels any running
        // animation.
        val index = colors.indexOf(current)
        if (index != -1) {
            listState.animateScrollToItem(
                index = index,
                scrollOffset = -listState.layoutInfo.viewportSize.width / 4
            )
        }
    }

    LazyRow(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Each item compares itself with current to decide whether to draw the white ring.
        items(colors) {
            MessageColorItem(it, onColorSelected, current)
        }
    }
}

/**
 * Fonts are matched by display name, the first value of each pair. Setting enabled to false turns
 * off both scrolling and taps. By default the current font gets a white 4.dp ring and the others
 * get no border.
 */
@Composable
fun MessageFontFamilySelector(
    current: String?,
    onFontSelected: (String) -> Unit,
    color: MessageColor,
    modifier: Modifier = Modifier,
    fonts: PersistentList<Pair<String, FontFamily>> = FontOptions.all,
    itemBorder: BorderStroke? = null,
    selectedBorder: BorderStroke? = BorderStroke(4.dp, ColorPalette.white),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
    enabled: Boolean = true
) {
    val initialIndex = remember {
        // A null or unknown name finds no match, so the row starts at index 0.
        fonts.indexOfFirst { it.first == current }.coerceAtLeast(0)
    }

    val listState = rememberLazyListState(initialIndex)

    // Keep the selected item in view, a quarter of the viewport in from the start
    LaunchedEffect(fonts, current) {
        // A null current never matches, so no scroll happens until a font is chosen.
        val index = fonts.indexOfFirst { it.first == current }
        if (index != -1) {
            listState.animateScrollToItem(
                index = index,
                scrollOffset = -listState.layoutInfo.viewportSize.width / 4
            )
        }
    }

    LazyRow(
        modifier = modifier,
        state = listState,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        userScrollEnabled = enabled
    ) {
        items(fonts) {
            MessageFontFamilyItem(it, color, enabled, onFontSelected, current, selectedBorder, itemBorder)
        }
    }
}

/**
 * Label and size pairs in ascending order; each label is the text the size row shows.
 */
private val FontSizes = immutableListOf(
    "Small" to 14.sp,
    "Medium" to 18.sp,
    "Large" to 24.sp,
    "X Large" to 30.sp
)

@Composable
private fun MessageFontSizeSelector(
    current: TextUnit?,
    onSizeSelected: (TextUnit) -> Unit,
    modifier: Modifier = Modifier,
    sizes: PersistentList<Pair<String, TextUnit>> = FontSizes
) {
    val initialIndex = remember {
        // Sizes are matched by exact TextUnit equality. A size not in FontSizes, such as 16.sp,
        // starts the row at 0 and rings no item.
        sizes.indexOfFirst { it.second == current }.coerceAtLeast(0)
    }

    val listState = rememberLazyListState(initialIndex)

    // Keep the selected item in view, a quarter of the viewport in from the start
    LaunchedEffect(sizes, current) {
        val index = sizes.indexOfFirst { it.second == current }
        if (index != -1) {
            listState.animateScrollToItem(
                index = index,
                scrollOffset = -listState.layoutInfo.viewportSize.width / 4
            )
        }
    }

    LazyRow(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(sizes) {
            MessageFontSizeItem(it, current, onSizeSelected)
        }
    }
}

/**
 * One colour: a circle of the colour's background with a dot of its content colour. The current
 * colour is ringed in white.
 */
@Composable
private fun MessageColorItem(
    color: MessageColor,
    onColorSelected: (MessageColor) -> Unit,
    current: MessageColor,
) {
    // Clip comes before the background, border and clickable, so the fill, the ring and the touch
    // ripple all stay inside the 48.dp circle. The ring is drawn over the fill.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(color.background)
            .then(if (color == current) Modifier.border(4.dp, ColorPalette.white, CircleShape) else Modifier)
            .clickable { onColorSelected(color) },
        contentAlignment = Alignment.Center,
    ) {
        // The 16.dp inner dot shows the content colour, centred on the background colour.
        Box(
            Modifier
                .size(16.dp)
                .clip(CircleShape)
                .background(color.content)
        )
    }
}

/**
 * The font's name set in that font, in the given colours. The current font gets selectedBorder,
 * the others itemBorder.
 */
@Composable
private fun MessageFontFamilyItem(
    font: Pair<String, FontFamily>,
    color: MessageColor,
    enabled: Boolean,
    onFontSelected: (String) -> Unit,
    current: String?,
    selectedBorder: BorderStroke?,
    itemBorder: BorderStroke?,
) {
    // Either border may be null, and then no border modifier is added.
    val border = if (font.first == current) selectedBorder else itemBorder
    // Padding comes after clickable, so the whole pill, padding included, responds to taps. The
    // text is always 18.sp, whatever the message size is.
    Text(
        text = font.first,
        modifier = Modifier
            .clip(Shapes.pill)
            .background(color.background)
            .then(if (border != null) Modifier.border(border, Shapes.pill) else Modifier)
            .clickable(enabled = enabled) { onFontSelected(font.first) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = color.content,
        fontSize = 18.sp,
        fontFamily = font.second,
        maxLines = 1,
    )
}

/**
 * The size's label set at that size. The current size is ringed in white.
 */
@Composable
private fun MessageFontSizeItem(
    size: Pair<String, TextUnit>,
    current: TextUnit?,
    onSizeSelected: (TextUnit) -> Unit,
) {
    // Each label is drawn at the size it stands for, so items get wider along the row. The
    // background is fixed and does not follow the message colour.
    Text(
        text = size.first,
        modifier = Modifier
            .clip(Shapes.pill)
            .background(ColorPalette.herePurple)
            .then(if (size.second == current) Modifier.border(4.dp, ColorPalette.white, Shapes.pill) else Modifier)
            .clickable { onSizeSelected(size.second) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = ColorPalette.white,
        fontSize = size.second,
        maxLines = 1,
    )
}

@Preview
@Composable
fun TextStylePickerContentPreview() {
    // A null style shows the defaults: the default colour, with no font and no size selected.
    // Because send does nothing, taps have no effect.
    PreviewSurface(lightMode = false) {
        TextStylePickerContent(
            state = TextStylePicker.State(
                style = null,
                send = {}
            )
        )
    }
}

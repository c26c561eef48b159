package fm.here.ui.features.chats.skin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import kotlin.Pair
import kotlinx.collections.immutable.ImmutableList

internal lateinit var ItemShape: RoundedCornerShape

internal fun Modifier.item(
    enabled: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
): Modifier {
    var m = this
    if (selected) {
        m = m.background(ColorPalette.faintWhite, ItemShape) }
    if (selected) {
        m = m.border(2.dp, ColorPalette.white, ItemShape)
    }
    // Clip comes before clickable so the press ripple stays inside ItemShape. ItemShape must be
    // assigned before this runs, or reading the lateinit property throws.
    return m.clip(ItemShape).clickable(enabled = enabled, onClick = onClick)
}

@Composable
private fun FontFamilySelector(
    current: String,
    onFontSelected: (String) -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    fonts: ImmutableList<Pair<String, FontFamily>> = FontOptions.all,
    enabled: Boolean = true,
) {
    val listState = rememberLazyListState(
        remember {
            // An unknown current gives -1, so the list starts at the first item. This value is
            // taken only once, and later selection changes are handled by the effect below.
            fonts.indexOfFirst { it.first == current }.coerceAtLeast(0)
        }
    )

    // Scroll to selected font when selection or font list changes
    LaunchedEffect(fonts, current) {
        val idx = fonts.indexOfFirst { it.first == current }
        // If current is not among the fonts, the list stays where it is.
        if (idx != -1) {
            // The negative offset places the selected item a quarter of the viewport in from the
            // leading edge. For example, a 400 px viewport gives -100, so the item starts 100 px
            // in.
            listState.animateScrollToItem(
                index = idx,
                scrollOffset = -listState.layoutInfo.viewportSize.width / 4
            )
        }
    }

    val shape = RoundedCornerShape(8.dp)

    LazyRow(
        state = listState,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        userScrollEnabled = enabled,
        modifier = modifier
    ) {
        items(fonts) { (key, fontFamily) ->
            Text(
                text = key,
                style = TextStyle(fontFamily = fontFamily),
                fontSize = 18.sp,
                modifier = Modifier
                    .clip(shape)
                    .item(
                        selected = current == key,
                        enabled = enabled,
                        onClick = { onFontSelected(key) }
                    )
            )
        }
    }
}

@Composable
private fun TabVerticalGrid(
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    content: LazyGridScope.() -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Adaptive(100.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = contentPadding,
        modifier = modifier,
        content = content
    )
}

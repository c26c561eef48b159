/*
 * Draws a pill-shaped row that centres the caller's content on a half-transparent dark purple
 * background, at least 38 dp tall.
 */
package fm.here.design.components.room

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette

/**
 * contentPadding defaults to 8 dp on every side and sits inside the background, so the padding is
 * part of the coloured bubble.
 */
@Composable
fun InfoBubble(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(all = 8.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // Modifier order matters: unbounded wrapContentWidth lets the row grow past the parent's max
    // width, and clip and background come before padding so they cover it. heightIn precedes
    // padding, so its 38 dp minimum includes padding, leaving content at least 22 dp with the
    // default 8 dp.
    Row(
        modifier = modifier
            .wrapContentWidth(unbounded = true)
            .clip(RoundedCornerShape(20.dp))
            .background(
                color = ColorPalette.darkPurple.copy(alpha = .5f),
            )
            .heightIn(min = 38.dp)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

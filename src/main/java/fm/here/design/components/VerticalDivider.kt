/*
 * Draws a thin vertical line: an empty Box that takes the full height it is offered, a fixed width
 * and a solid background.
 */
package fm.here.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette

/**
 * The caller's modifier comes first in the chain, so its padding or offsets apply before the fill,
 * width and color.
 */
@Composable fun VerticalDivider(
  modifier: Modifier = Modifier,
  color: Color = ColorPalette.faintWhite,
  thickness: Dp = 1.dp,
) = Box(
  modifier
    .fillMaxHeight()
    .width(thickness)
    .background(color),
)

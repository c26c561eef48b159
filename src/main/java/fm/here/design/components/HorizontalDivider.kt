package fm.here.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fm.here.design.theme.ColorPalette

/**
 * A full-width line of [thickness] in [color].
 */
@Composable
fun HorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = ColorPalette.faintWhite,
    thickness: Dp = 1.dp,
) = Box(
    modifier
        .fillMaxWidth()
        .height(thickness)
        .background(color),
)

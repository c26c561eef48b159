package fm.here.design.components.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import fm.here.design.R
import kotlin.random.Random

@Composable
fun rememberConfettiPainter(
    key: String?,
    color: Color,
): Painter {
    val drawable = painterResource(R.drawable.confetti_tile)
    // Seeded from the key (or the color) so the same input always gets the same tile offset.
    val offset = remember(key, color) {
        val random = Random(key?.hashCode() ?: color.toArgb())
        // Both components fall in [0, 1), so the offset is a fraction, not pixels.
        Offset(random.nextFloat(), random.nextFloat())
    }
    // Keyed on all three inputs, so the painter is rebuilt only when tile, tint or offset changes.
    return remember(drawable, color, offset) {
        ConfettiPainter(
            drawable = drawable,
            color = color,
            offset = offset,
        )
    }
}

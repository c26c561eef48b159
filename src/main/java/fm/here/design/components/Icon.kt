/*
 * Draws a painter inside a Box, scaled with ContentScale.Fit and tinted through a ColorFilter that
 * is remembered per tint. Semantics are attached only when a description is given. The caller's
 * modifier comes first, so a size it sets constrains the 24.dp fallback.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fm.here.design.theme.LocalContentColor

/**
 * Draws [painter] tinted with [tint] (untinted when [tint] is [Color.Unspecified]), at the
 * painter's own size, or 24.dp when it has none.
 */
@Composable
fun Icon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // Remembered by tint, so a new filter is made only when the tint changes.
    val colorFilter = remember(tint) { if (tint == Color.Unspecified) null else ColorFilter.tint(tint) }
    // With a null description no semantics are added at all.
    val semantics = if (contentDescription != null) {
        Modifier.semantics {
            this.contentDescription = contentDescription
            this.role = Role.Image
        }
    } else {
        Modifier
    }
    // The painter's intrinsic size decides whether the fallback size is needed.
    val intrinsicSize = painter.intrinsicSize
    // An unspecified, infinite or zero size, such as that of a ColorPainter, falls back to 24.dp.
    // Any real size lets paint size the box to the painter.
    val defaultSize = if (intrinsicSize.isSpecified && intrinsicSize.width.isFinite() && intrinsicSize.height.isFinite() && intrinsicSize != Size.Zero) {
        Modifier
    } else {
        Modifier.size(24.dp)
    }
    Box(
        modifier
            .then(defaultSize)
            .paint(painter, colorFilter = colorFilter, contentScale = ContentScale.Fit)
            .then(semantics),
    )
}

/*
 * Defines a shared two-stop linear gradient painter and a modifier that paints it behind content,
 * plus a full-size preview of it.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BrushPainter
import androidx.compose.ui.graphics.painter.Painter
import fm.here.base.data.degrees
import fm.here.design.painter.CssLinearGradientBrush
import fm.here.design.theme.PreviewSurface

/**
 * Built once at top level, so every use shares this painter instead of making a new brush on each
 * composition.
 */
val DefaultGradientBackground: BrushPainter = BrushPainter(
    CssLinearGradientBrush(20.degrees, listOf(0.2f to Color(0xFFB501B0), 0.8f to Color(0xFF2A07F4)))
)

fun Modifier.defaultBackground() = background(DefaultGradientBackground)

@Deprecated("Use paint(painter) instead. Make sure to chain paint() after sizing.")
fun Modifier.background(painter: Painter, alpha: Float = 1f): Modifier = drawBehind {
    with(painter) { draw(size, alpha = alpha) }
}

@Composable
fun DefaultGradientBackgroundPreview() {
    PreviewSurface(color = Color.Transparent) {
        Box(Modifier.defaultBackground().fillMaxSize())
    }
}

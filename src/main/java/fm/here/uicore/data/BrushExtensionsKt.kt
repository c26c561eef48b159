/*
 * Converts the core brush into a Compose brush: a solid color becomes a SolidColor, and a linear
 * gradient becomes a CssLinearGradientBrush with the same angle and stops.
 */
@file:JvmName("BrushExtensionsKt")

package fm.here.uicore.data

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import fm.here.design.painter.CssLinearGradientBrush
import fm.here.core.data.Brush as HereBrush

public fun HereBrush.toCompose(): Brush {
    return when (this) {
        is HereBrush.SolidColor -> SolidColor(
            value = color
        )
        is HereBrush.LinearGradient -> CssLinearGradientBrush(
            cssAngle = cssAngle,
            stops = stops
        )
    }
}

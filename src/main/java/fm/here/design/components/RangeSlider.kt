/*
 * Draws a two-thumb Material range slider inside HereMaterialTheme, chosen by the ambient light or
 * dark mode, coloring the thumbs and the selected span with one color and the rest of the track
 * with another.
 */
package fm.here.design.components

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.RangeSlider
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.HereMaterialTheme
import fm.here.design.theme.LocalIsLightMode

/**
 * By default the inactive track is the active color at 24% alpha, so overriding only activeColor
 * keeps the two colors in step.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun RangeSlider(
    value: ClosedFloatingPointRange<Float>,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    activeColor: Color = ColorPalette.herePurple,
    inactiveColor: Color = activeColor.copy(alpha = 0.24f),
    onValueChangeFinished: (() -> Unit)? = null
) {
    val isLightMode = LocalIsLightMode.current
    HereMaterialTheme(isLightMode) {
        // Arguments are passed positionally in the Material parameter order, so swapping any two
        // of them would bind them to the wrong parameters.
        RangeSlider(
            value,
            onValueChange,
            modifier,
            enabled,
            valueRange,
            steps,
            onValueChangeFinished,
            SliderDefaults.colors(
                thumbColor = activeColor,
                activeTrackColor = activeColor,
                inactiveTrackColor = inactiveColor
            )
        )
    }
}

/*
 * Wraps the Material slider so a caller gives one active color and gets the track and thumb colors
 * derived from it, drawn inside HereMaterialTheme for the current light or dark mode. Value,
 * range, steps, enabled state and callbacks pass through unchanged.
 */
package fm.here.design.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fm.here.design.theme.HereMaterialTheme
import fm.here.design.theme.LocalIsLightMode
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Unless overridden, the inactive track is activeColor at 0.24 alpha and the thumb matches
 * activeColor.
 */
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
    activeColor: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    inactiveColor: Color = activeColor.copy(alpha = 0.24f),
    thumbColor: Color = activeColor,
    onValueChangeFinished: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource =
        remember {
            // Remembered so a caller-less slider keeps one interaction source across
            // recompositions.
            MutableInteractionSource()
        },
) {
    HereMaterialTheme(lightMode = LocalIsLightMode.current) {
        // The fully qualified name is required because this function is also called Slider; an
        // unqualified call would recurse into itself.
        androidx.compose.material.Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier,
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = onValueChangeFinished,
            interactionSource = interactionSource,
            colors =
                SliderDefaults.colors(
                    thumbColor = thumbColor,
                    activeTrackColor = activeColor,
                    inactiveTrackColor = inactiveColor,
                ),
        )
    }
}

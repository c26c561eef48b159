/*
 * Previews MoodTextField with fixed text and empty callbacks, using red placeholder text and a
 * yellow border to show both color parameters.
 */
package fm.here.design.components.profile

import androidx.compose.runtime.Composable
import fm.here.design.theme.ColorPalette

internal object `ComposableSingletonsMoodTextFieldKt` {
    internal val moodTextFieldPreview: @Composable () -> Unit = @Composable {
        MoodTextField(
            value = "Red on yellow",
            onValueChange = {},
            onDone = {},
            placeholderTextColor = ColorPalette.hereRed,
            borderColor = ColorPalette.hereYellow
        )
    }
}

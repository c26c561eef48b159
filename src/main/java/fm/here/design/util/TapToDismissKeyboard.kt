/*
 * Hides the software keyboard each time the given interaction source reports a released press, so
 * taps on any component sharing that source dismiss it.
 */
package fm.here.design.util

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import kotlinx.coroutines.flow.filterIsInstance

@Composable
fun TapToDismissKeyboardEffect(
    interactionSource: InteractionSource,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on both inputs so a new controller or source restarts collection; cancelled presses
    // are filtered out and leave the keyboard open.
    LaunchedEffect(keyboardController, interactionSource) {
        interactionSource
            .interactions
            .filterIsInstance<PressInteraction.Release>()
            .collect {
                keyboardController?.hide()
            }
    }
}

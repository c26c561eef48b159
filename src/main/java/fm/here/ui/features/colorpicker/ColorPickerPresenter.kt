/*
 * Presents the color picker. It holds the chosen color, starting from the color the sheet was
 * opened with, and returns it together with the drawing palette and an event handler. SelectColor
 * only replaces the held color, so the UI recomposes with the new selection. OnConfirmSelection
 * pops the sheet and returns the held color as the result.
 */
package fm.here.ui.features.colorpicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.colorpicker.ColorPicker.Event
import fm.here.ui.features.colorpicker.ColorPicker.State

class ColorPickerPresenter(
    private val navigator: Navigator,
    private val screen: ColorPickerSheet
) : Presenter<State> {
    @Composable
    override fun present(): State {
        // rememberRetained keeps the selection across configuration changes, so a rotation doesn't
        // reset it to screen.color.
        var selectedColor by rememberRetained { mutableStateOf(screen.color) }

        val drawingColors = ColorPalette.drawingColors

        return State(
            defaultColors = drawingColors,
            selectedColor = selectedColor
        ) { event ->
            when (event) {
                is Event.SelectColor -> {
                    selectedColor = event.color
                }
                is Event.OnConfirmSelection -> {
                    // If no SelectColor arrived first, this returns the color the sheet was opened
                    // with.
                    navigator.pop(
                        ColorPicker.Result(
                            color = selectedColor
                        )
                    )
                }
            }
        }
    }
}

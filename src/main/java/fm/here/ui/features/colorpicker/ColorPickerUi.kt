package fm.here.ui.features.colorpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object ColorPickerUi : Ui<ColorPicker.State> {

    @Composable
    override fun Content(state: ColorPicker.State, modifier: Modifier) {
        // ColorPickerContent is also called directly by the preview, which passes a hand-built
        // state.
        ColorPickerContent(state, modifier)
    }

}

package fm.here.ui.features.imagepicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so this one object serves every picker sheet.
 */
internal object ImagePickerUi : Ui<ImagePicker.State> {
    @Composable
    override fun Content(state: ImagePicker.State, modifier: Modifier) {
        ImagePickerContent(state, modifier)
    }
}

package fm.here.ui.features.emojipicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state of its own, so one instance can render any picker state.
 */
object StickerPackPickerUi: Ui<StickerPackPicker.State> {

    @Composable
    override fun Content(state: StickerPackPicker.State, modifier: Modifier) {
        StickerPackPickerContent(state, modifier)
    }
}

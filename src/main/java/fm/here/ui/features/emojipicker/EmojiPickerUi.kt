package fm.here.ui.features.emojipicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state. It hands drawing to EmojiPickerContent and passes the modifier through
 * unchanged.
 */
object EmojiPickerUi : Ui<EmojiPicker.State> {
    @Composable
    override fun Content(
        state: EmojiPicker.State,
        modifier: Modifier,
    ) {
        EmojiPickerContent(
            state = state,
            modifier = modifier,
        )
    }
}

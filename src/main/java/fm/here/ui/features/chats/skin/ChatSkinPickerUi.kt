package fm.here.ui.features.chats.skin

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

data object ChatSkinPickerUi : Ui<ChatSkinPicker.State> {
    @Composable
    override fun Content(state: ChatSkinPicker.State, modifier: Modifier) {
        // Loading and Error render nothing, so only Loaded draws content.
        when (state) {
            is ChatSkinPicker.State.Loading -> Unit
            is ChatSkinPicker.State.Loaded -> ChatSkinPickerContent(state, modifier)
            is ChatSkinPicker.State.Error -> Unit
        }
    }
}

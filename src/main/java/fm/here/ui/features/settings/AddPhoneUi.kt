package fm.here.ui.features.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object, so one instance serves every screen; rendering is delegated to
 * AddPhoneContent.
 */
internal object AddPhoneUi : Ui<AddPhone.State> {

    @Composable
    override fun Content(state: AddPhone.State, modifier: Modifier) {
        AddPhoneContent(state, modifier)
    }
}

package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object EditProfileUi : Ui<EditProfile.State> {

    @Composable
    override fun Content(state: EditProfile.State, modifier: Modifier) {
        // Holds no state; rendering is delegated entirely to EditProfileContent.
        EditProfileContent(state, modifier)
    }
}

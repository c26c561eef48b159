package fm.here.ui.features.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object SignInWithEmailUi : Ui<SignInWithEmail.State> {
    @Composable
    override fun Content(state: SignInWithEmail.State, modifier: Modifier) {
        // Rendering is delegated; this object keeps no state of its own.
        SignInWithEmailContent(state, modifier)
    }
}

package fm.here.advanced.features.prefs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless object, so one instance renders every State; drawing is delegated to
 * StoredPrefsContent.
 */
object StoredPrefsUi : Ui<StoredPrefs.State> {

    @Composable
    override fun Content(state: StoredPrefs.State, modifier: Modifier) {
        StoredPrefsContent(state, modifier)
    }

}

package fm.here.advanced.features.logcat

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * Holds no state, so every factory call shares this one instance.
 */
object LogcatUi : Ui<Logcat.State> {

    @Composable
    override fun Content(state: Logcat.State, modifier: Modifier) {
        LogcatContent(state, modifier)
    }
}

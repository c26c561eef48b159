package fm.here.advanced.features.webrtcstats

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

/**
 * Stateless: every value comes from the presenter's state, and rendering is left to
 * WebRtcStatsContent.
 */
object WebRtcStatsUi : Ui<WebRtcStats.State> {
    @Composable
    override fun Content(state: WebRtcStats.State, modifier: Modifier) {
        WebRtcStatsContent(state = state, modifier = modifier)
    }
}

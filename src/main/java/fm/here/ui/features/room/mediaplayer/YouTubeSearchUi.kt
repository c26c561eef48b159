package fm.here.ui.features.room.mediaplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

/**
 * A stateless object, so every YouTubeSearchSheet shares this one instance.
 */
object YouTubeSearchUi : Ui<YouTubeSearch.State> {

    @Composable
    override fun Content(state: YouTubeSearch.State, modifier: Modifier) {
        YouTubeSearchContent(state, modifier)
    }
}

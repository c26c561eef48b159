package fm.here.ui.features.videoeditor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui

object VideoEditorUi : Ui<VideoEditor.State> {

    @Composable
    override fun Content(
        state: VideoEditor.State,
        modifier: Modifier,
    ) {
        // All state arrives from the presenter, so a single object serves every screen.
        VideoEditorContent(
            state = state,
            modifier = modifier,
        )
    }
}

package fm.here.ui.features.mediaviewer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

public object MediaViewerUi : Ui<MediaViewer.State> {

  @Composable
  override fun Content(state: MediaViewer.State, modifier: Modifier) {
    // Stateless object; everything rendered comes from the passed state.
    MediaViewerContent(state = state, modifier = modifier)
  }
}

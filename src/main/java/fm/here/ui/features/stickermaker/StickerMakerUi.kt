package fm.here.ui.features.stickermaker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.slack.circuit.runtime.ui.Ui

import fm.here.ui.shared.camera.rememberCameraState

/**
 * This object has no fields, so the factory hands out this one shared instance.
 */
object StickerMakerUi : Ui<StickerMaker.State> {
  @Composable
  override fun Content(
    state: StickerMaker.State,
    modifier: Modifier,
  ) {
    fm.here.ui.features.stickermaker.StickerMakerContent(
      state = state,
      cameraState = rememberCameraState(state.cameraType, state.maxCaptureSize),
      modifier = modifier,
    )
  }
}

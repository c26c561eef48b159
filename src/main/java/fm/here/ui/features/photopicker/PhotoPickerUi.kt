package fm.here.ui.features.photopicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.slack.circuit.runtime.ui.Ui
import fm.here.ui.shared.camera.rememberCameraState

object PhotoPickerUi : Ui<PhotoPicker.State> {
    @Composable
    override fun Content(state: PhotoPicker.State, modifier: Modifier) {
        // Camera state follows the presenter's camera type and capture limit, so a swap arrives
        // through state.
        val cameraState = rememberCameraState(state.cameraType, state.maxCaptureSize)
        TakePhotoContent(
            state = state,
            cameraState = cameraState,
            modifier = modifier,
        )
    }
}

/*
 * Draws the photo picker as a camera preview above a row of camera controls on a dark purple
 * panel. Every user action is forwarded as a PhotoPicker.Event through state.send, and the
 * presenter decides what each one does. The lens and capture size from the state feed the shared
 * camera state, which both the preview and the controls read. A preview composable renders the
 * same layout from an empty state and a preview camera state.
 */
package fm.here.ui.features.photopicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.padding.consumeContentPadding
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface
import fm.here.ui.shared.camera.CameraControls
import fm.here.ui.shared.camera.CameraPreview
import fm.here.ui.shared.camera.CameraState
import fm.here.ui.shared.camera.PreviewCameraState
import fm.here.ui.shared.camera.rememberCameraState

object PhotoPickerUi : Ui<PhotoPicker.State> {
    @Composable
    override fun Content(state: PhotoPicker.State, modifier: Modifier) {
        // Takes the presenter's current lens and maximum capture size, so a SwapCamera event
        // reaches the camera only through a new state.cameraType.
        val cameraState = rememberCameraState(state.cameraType, state.maxCaptureSize)
        TakePhotoContent(
            state = state,
            cameraState = cameraState,
            modifier = modifier,
        )
    }
}

@Composable
private fun TakePhotoContent(
	state: PhotoPicker.State,
	cameraState: CameraState,
	modifier: Modifier = Modifier,
) {
	// Everything inside draws its content in white so it stands out on the dark purple background
	// set below.
	CompositionLocalProvider(
		LocalContentColor provides ColorPalette.white,
	) {
		Box(
			modifier = modifier
				.background(ColorPalette.darkPurple)
				.consumeContentPadding()
				.padding(32.dp),
			contentAlignment = Alignment.TopStart,
		) {
			Column(
				modifier = Modifier.fillMaxWidth(),
				horizontalAlignment = Alignment.CenterHorizontally,
			) {
				CameraPreview(
					cameraState = cameraState,
					onGoToSettingsClick = remember(state) { {
						state.send(PhotoPicker.Event.GoToSettings)
					} },
					modifier = Modifier
						.weight(1F, false)
						.fillMaxWidth(),
				)
				Spacer(Modifier.size(32.dp))
				CameraControls(
					cameraState = cameraState,
					flashMode = state.flashMode,
					cameraType = state.cameraType,
					onSwapCameraClick = remember(state) { { state.send(PhotoPicker.Event.SwapCamera) } },
					onCycleFlashClick = remember(state) { { state.send(PhotoPicker.Event.CycleFlash) } },
					onGalleryClick = remember(state) { { state.send(PhotoPicker.Event.OnGalleryClick) } },
					onPhotoTaken = remember(state) { { image -> state.send(PhotoPicker.Event.GoBack(image)) } },
					modifier = Modifier.fillMaxWidth(),
				)
			}
		}
	}
}

/**
 * Renders the layout from PhotoPicker.State.EMPTY and a PreviewCameraState instead of a presenter,
 * so its events go to the empty state's send.
 */
@Preview
@Composable
fun PhotoPickerContentPreview(
	state: PhotoPicker.State = PhotoPicker.State.EMPTY,
	cameraState: CameraState = PreviewCameraState(),
) {
	PreviewSurface(modifier = Modifier.fillMaxSize()) {
		TakePhotoContent(state, cameraState)
	}
}

/*
 * Turns the sheet's arguments into picker state and handles every event the picker UI sends. Lens
 * and flash choices live in retained mutable state, so changing either one recomposes this
 * presenter and produces a new State. Gallery picks and captured photos both leave the sheet by
 * popping the navigator with a PhotoPicker.Result. Settings requests go to the app's own system
 * settings page through the current context's package name.
 */
package fm.here.ui.features.photopicker

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.toIntValue
import fm.here.ui.shared.camera.CameraType
import fm.here.ui.shared.camera.FlashMode
import fm.here.uicore.navigation.launchAppSettings

class PhotoPickerPresenter(
    private val imageSizes: EnvironmentConfig.ImageSizes,
    private val navigator: Navigator,
    private val screen: PhotoPickerSheet,
) : Presenter<PhotoPicker.State> {

    @Composable
    override fun present(): PhotoPicker.State {
        val context = LocalContext.current
        // The sheet's defaultCamera seeds this only on first composition; after that,
        // rememberRetained keeps the user's swaps instead of resetting them.
        val cameraType = rememberRetained { mutableStateOf(screen.defaultCamera) }
        val flashMode = rememberRetained { mutableStateOf(FlashMode.Auto) }
        // The GetContent contract gives a null uri when the user closes the gallery without
        // choosing, so the sheet then stays open.
        val galleryLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent(),
        ) { uri ->
            if (uri != null) {
                navigator.pop(PhotoPicker.Result(uri))
            }
        }
        // Each recomposition builds a fresh State; send closes over the same retained holders, so
        // events always change the current values.
        return PhotoPicker.State(
            cameraType = cameraType.value,
            flashMode = flashMode.value,
            maxCaptureSize = screen.imageSize.toIntValue(imageSizes),
            send = { event ->
                when (event) {
                    is PhotoPicker.Event.OnGalleryClick -> galleryLauncher.launch("image/*")
                    is PhotoPicker.Event.SwapCamera -> cameraType.value = when (cameraType.value) {
                        CameraType.Front -> CameraType.Back
                        CameraType.Back -> CameraType.Front
                    }
                    is PhotoPicker.Event.CycleFlash -> flashMode.value = when (flashMode.value) {
                        // Flash cycles Auto, On, Off and back to Auto, so three presses return to
                        // the starting mode.
                        FlashMode.Auto -> FlashMode.On
                        FlashMode.On -> FlashMode.Off
                        FlashMode.Off -> FlashMode.Auto
                    }
                    is PhotoPicker.Event.GoToSettings -> navigator.launchAppSettings(context.packageName)
                    is PhotoPicker.Event.GoBack -> navigator.pop(PhotoPicker.Result(event.result))
                }
            },
        )
    }
}

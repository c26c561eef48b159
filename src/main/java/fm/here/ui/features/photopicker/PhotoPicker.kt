package fm.here.ui.features.photopicker

import android.net.Uri
import androidx.compose.runtime.Stable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.ui.shared.camera.CameraType
import fm.here.ui.shared.camera.FlashMode
import kotlinx.parcelize.Parcelize

/**
 * Contracts for the photo picker screen: the [Event]s handled by the Presenter,
 * the [State] rendered by the UI, and the [Result] carrying the selected image
 * [Uri] back to the caller.
 */
object PhotoPicker {
    /**
     * Events sent from the UI to the Presenter.
     */
    sealed interface Event : CircuitUiEvent {
        data object CycleFlash : Event
        data object SwapCamera : Event
        data object OnGalleryClick : Event
        data object GoToSettings : Event

        /**
         * The only event with data: the chosen image Uri; the other events carry nothing, so they
         * are data objects.
         */
        data class GoBack(val result: Uri) : Event
    }

    /**
     * The immutable state rendered by the UI. [send] is a function the UI calls
     * to dispatch [Event]s to the Presenter.
     */
    @Stable
    data class State(
        val cameraType: CameraType,
        val flashMode: FlashMode,
        val maxCaptureSize: Int,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state: send is a no-op, so any event dispatched before a real State
             * replaces this one is dropped; maxCaptureSize is 0 here.
             */
            val EMPTY = State(
                cameraType = CameraType.Back,
                flashMode = FlashMode.Auto,
                maxCaptureSize = 0,
                send = {},
            )
        }
    }

    /**
     * Result returned to the caller, holding the selected image [Uri].
     */
    @Parcelize
    @Stable
    data class Result(val uri: Uri) : PopResult
}

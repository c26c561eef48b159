/*
 * Defines the contract of the sticker maker screen for Circuit. State holds the camera settings,
 * the captured photo Uri, the generated sticker bitmap and which preview stage to show. Event
 * lists the user actions the UI reports back through State.send. Result carries the finished emote
 * back when the screen is popped.
 */
package fm.here.ui.features.stickermaker

import android.graphics.Bitmap
import android.net.Uri
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.features.emoji.data.Emote
import fm.here.ui.shared.camera.CameraType
import fm.here.ui.shared.camera.FlashMode
import kotlinx.parcelize.Parcelize

object StickerMaker {
  @Parcelize
  data class Result(
    val emote: Emote,
  ) : PopResult

  sealed interface Event : CircuitUiEvent {
    data object GoToSettings : Event

    data object SwapCamera : Event

    data object CycleFlash : Event

    /**
     * Carries the Uri of the photo just taken.
     */
    data class OnCaptured(
      val uri: Uri,
    ) : Event

    data object Retake : Event

    data object OnGalleryClick : Event

    data object SaveStickerClick : Event
  }

  data class State(
    val cameraType: CameraType,
    val flashMode: FlashMode,
    val isLoading: Boolean,
    val maxCaptureSize: Int,
    val photoUri: Uri?,
    val previewState: PreviewState,
    val sticker: Bitmap?,
    val saveLabel: String? = null,
    val canPickFromGallery: Boolean = false,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    /**
     * The suppression covers the no-op send lambda in EMPTY.
     */
    @Suppress("EmptyFunctionBlock")
    companion object {
      /**
       * Placeholder state with the front camera, auto flash, camera preview, no photo or sticker
       * and maxCaptureSize 0; any event sent to it is dropped.
       */
      val EMPTY =
        State(
          cameraType = CameraType.Front,
          flashMode = FlashMode.Auto,
          isLoading = false,
          maxCaptureSize = 0,
          photoUri = null,
          previewState = PreviewState.CameraPreview,
          sticker = null,
          send = {},
        )
    }

    /**
     * Selects which preview the screen shows, from the live camera through the photo to the
     * sticker, or the error view.
     */
    enum class PreviewState {
      CameraPreview,
      PhotoPreview,
      StickerPreview,
      Error,
    }
  }
}

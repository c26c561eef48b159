package fm.here.ui.features.imagepicker

import androidx.paging.Pager
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.features.gallery.data.LocalMedia

/**
 * Media picker screen which allows a user to select an image or video from their gallery or from the camera.
 * The picked item is returned as a [PickedMedia].
 */
object ImagePicker {
    /**
     * A null pager means there is no gallery to page through yet.
     */
    data class State(
        val hasPermissions: Boolean,
        val pager: Pager<Int, LocalMedia>?,
        val send: (Event) -> Unit
    ) : CircuitUiState {
        companion object {
            /**
             * Placeholder state: no permissions, no pager, and any sent event is ignored.
             */
            val EMPTY = State(hasPermissions = false, pager = null, send = {})
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class OnMediaSelected(val media: LocalMedia) : Event
        data object OnCameraClick : Event
        data object OnGalleryClick : Event
    }
}

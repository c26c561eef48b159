package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import fm.here.media.snap.data.Lens
import kotlinx.coroutines.flow.FlowCollector

// Drops the selected lens and turns Snap lenses off when the Snap SDK reports an error.
internal class SnapErrorClearer(
    private val presenter: RoomWebRtcPresenter,
    private val selectedLens: MutableState<Lens?>,
    private val enableSnapLenses: MutableState<Boolean>,
) : FlowCollector<Throwable> {

    /**
     * Every error is handled identically. The throwable is ignored, so the user's lens choice is
     * lost even for minor failures.
     */
    override suspend fun emit(value: Throwable) {
        selectedLens.value = null
        presenter.streamController.clearCameraEffect()
        enableSnapLenses.value = false
    }
}

/*
 * Watches the current Snap error handler and, on every reported error, clears the selected lens,
 * removes the camera effect and turns Snap lenses off.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.media.snap.SnapErrorHandler
import fm.here.media.snap.data.Lens

internal class SnapErrorObserver(
    private val snapErrorHandler: State<SnapErrorHandler?>,
    private val presenter: RoomWebRtcPresenter,
    private val selectedLens: MutableState<Lens?>,
    private val enableSnapLenses: MutableState<Boolean>,
) {

    suspend fun observeSnapErrors() {
        // The handler is read once; if it is null, nothing is observed, and a handler set later is
        // ignored until this runs again.
        snapErrorHandler
            .value
            ?.observe()
            ?.collect(
                SnapErrorClearer(
                    presenter = presenter,
                    selectedLens = selectedLens,
                    enableSnapLenses = enableSnapLenses,
                )
            )
    }
}

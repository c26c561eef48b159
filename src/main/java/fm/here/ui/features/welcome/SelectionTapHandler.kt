/*
 * Handles taps on the board. A single tap always clears the selection. A double tap resets zoom to
 * 1 and pan to zero, but only when nothing is selected.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tap clears the selection; double-tap with nothing selected resets the camera's
 * zoom and pan. */
internal class SelectionTapHandler(
    private val selectedId: MutableState<String?>,
    private val zoomState: MutableFloatState,
    private val panState: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { if (selectedId.value == null) {
                zoomState.floatValue = 1f
                panState.value = Offset.Zero
            } },
            onTap = { selectedId.value = null },
        )
    }
}

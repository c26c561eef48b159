package fm.here.design.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * One step of a transform gesture: the pointer changes of the event and the pan, zoom and rotation
 * they add up to around their centroid.
 */
data class GestureEvent(
    val changes: List<PointerInputChange>,
    val centroid: Offset,
    val panChange: Offset,
    val zoomChange: Float,
    val rotationChange: Float,
)

/*
 * Routes board pointer input one of two ways, depending on whether editing is null when invoke
 * runs. In camera mode, transform gestures write zoomState and panState directly. In edit mode,
 * each gesture adds up pan, zoom and rotation from its first down and writes a layout draft into
 * draftState once a threshold is crossed. After every pointer lifts, the last draft goes to the
 * editor's onMove.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import fm.here.api.features.room.service.LocalElementLayout
import fm.here.api.features.room.service.LocalSnapshotElement
import kotlin.math.abs
import kotlin.ranges.coerceIn

/**
 * Board pointer handling. With nothing being edited, pinch and drag zoom and pan the
 * camera within bounds. While an element is edited, a gesture drags, scales and
 * rotates a draft of its layout, and the final draft is handed to the editor once
 * every pointer is lifted.
 */
internal class EditGestureHandler(
    private val editing: Pair<LocalSnapshotElement, LocalElementLayout>?,
    private val fit: Float,
    private val zoomState: MutableFloatState,
    private val panState: MutableState<Offset>,
    private val draftState: MutableState<LocalElementLayout?>,
    private val editor: BoardEditor?,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (editing == null) {
            detectTransformGestures { _, panChange, zoomChange, _ ->
                zoomState.floatValue = (zoomState.floatValue * zoomChange).coerceIn(1f, 8f)
                // The pan bound uses the zoom just clamped to 1..8. On a 1000px-wide board at zoom
                // 2, maxX is 1000, so x pan stays within ±1000.
                val maxX = size.width * zoomState.floatValue / 2f
                val maxY = size.height * zoomState.floatValue / 2f
                val proposedX = (panState.value.x + panChange.x).coerceIn(-maxX, maxX)
                val proposedY = (panState.value.y + panChange.y).coerceIn(-maxY, maxY)
                panState.value = Offset(proposedX, proposedY)
            }
            return
        }
        val (element, layout) = editing
        // Converts pixel drag for movedLayout. With fit 0.5, density 2 and zoom 2 the factor is 2,
        // so a 100px drag becomes 50. It is read once per invoke.
        val stageFactor = fit * density * zoomState.floatValue
        awaitEachGesture {
            // With requireUnconsumed false, a gesture starts even when a child already consumed
            // the down event.
            awaitFirstDown(requireUnconsumed = false)
            // These totals reset for each gesture and are measured from the first down. Each draft
            // is therefore derived from the original layout, never from an earlier draft.
            var drag = Offset.Zero
            var scale = 1f
            var rotation = 0f
            var moving = false
            var turning = false
            do {
                val event = awaitPointerEvent()
                drag += event.calculatePan()
                scale *= event.calculateZoom()
                rotation += event.calculateRotation()
                // A two-finger twist re-angles the member. Only a deliberate twist
                // turns, so a pinch-resize never drifts the tilt.
                if (!turning) turning = abs(rotation) > 12f
                // Once set, moving stays true. It takes slop-distance drag, a scale change above
                // 5% (1.06 moves, 1.04 does not), or a latched twist.
                if (!moving) {
                    moving = drag.getDistance() > viewConfiguration.touchSlop ||
                        abs(1f - scale) > 0.05f || turning
                }
                if (moving) {
                    // Until the twist latches, the angle stays at layout.rotation.
                    val angle = if (turning) rotatedAngle(layout.rotation, rotation) else layout.rotation
                    draftState.value = layout
                        .movedLayout(drag.x.toDouble() / stageFactor, drag.y.toDouble() / stageFactor, scale, canResize(element))
                        .copy(rotation = angle)
                    // Events are consumed only after moving begins, so movement below the
                    // threshold stays unconsumed for other pointer handlers.
                    event.changes.forEach { if (it.positionChanged()) it.consume() }
                }
            } while (event.changes.any { it.pressed })
            // Nothing is reported when the gesture never moved, the draft is null or editor is
            // null. draftState is not cleared here.
            if (moving) draftState.value?.let { editor?.onMove?.invoke(element.id, it) }
        }
    }
}

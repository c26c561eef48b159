package fm.here.design.gestures

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged

/**
 * Pan, zoom and rotation gestures, each step reported as a [GestureEvent].
 *
 * [onGestureStart] gets the first down, [onGestureEnd] runs when the last pointer is up. With
 * [passThroughMultiPointer], steps with more than one pointer down are left to other handlers; with
 * [allowConcurrency] off, the gesture stops once another handler consumes its changes. Pan and zoom
 * changes are consumed as [consumePan] and [consumeZoom] say; [finalPass] listens in the final
 * pointer pass, after the children.
 */
suspend fun PointerInputScope.detectTransformGestures(
    onGestureStart: (PointerInputChange) -> Unit = {},
    onGestureEnd: () -> Unit = {},
    passThroughMultiPointer: Boolean = false,
    allowConcurrency: Boolean = true,
    requireUnconsumed: Boolean = true,
    consumeChanges: Boolean = true,
    consume: Boolean = consumeChanges,
    consumePan: Boolean = consume,
    consumeZoom: Boolean = consume,
    finalPass: Boolean = false,
    onGesture: (GestureEvent) -> Unit,
) {
    val pass = if (finalPass) PointerEventPass.Final else PointerEventPass.Main
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = requireUnconsumed, pass = pass)
        onGestureStart(down)
        do {
            val event = awaitPointerEvent(pass)
            val pressed = event.changes.filter { it.pressed }
            if (!allowConcurrency && event.changes.any { it.isConsumed }) break
            if (passThroughMultiPointer && pressed.size > 1) continue
            val panChange = event.calculatePan()
            val zoomChange = event.calculateZoom()
            val rotationChange = event.calculateRotation()
            if (panChange != Offset.Zero || zoomChange != 1f || rotationChange != 0f) {
                onGesture(
                    GestureEvent(
                        changes = event.changes,
                        centroid = event.calculateCentroid(useCurrent = true),
                        panChange = panChange,
                        zoomChange = zoomChange,
                        rotationChange = rotationChange,
                    )
                )
                val consumeNow = if (zoomChange != 1f) consumeZoom else consumePan
                if (consumeNow) event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        } while (event.changes.any { it.pressed })
        onGestureEnd()
    }
}

/**
 * Drags of one pointer: [onDragStart] with the down position, [onDrag] with each change and its
 * movement, then [onDragEnd], or [onDragCancel] when another handler consumes the drag.
 */
suspend fun PointerInputScope.detectDragGestures(
    onDragStart: (Offset) -> Unit = {},
    onDragEnd: () -> Unit = {},
    onDragCancel: () -> Unit = {},
    finalPass: Boolean = false,
    onDrag: (change: PointerInputChange, dragAmount: Offset) -> Unit,
) {
    val pass = if (finalPass) PointerEventPass.Final else PointerEventPass.Main
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false, pass = pass)
        onDragStart(down.position)
        var pointerId = down.id
        while (true) {
            val event = awaitPointerEvent(pass)
            val change = event.changes.firstOrNull { it.id == pointerId } ?: break
            if (!change.pressed) {
                onDragEnd()
                return@awaitEachGesture
            }
            if (change.isConsumed) {
                onDragCancel()
                return@awaitEachGesture
            }
            val dragAmount = change.positionChange()
            if (dragAmount != Offset.Zero) onDrag(change, dragAmount)
            pointerId = change.id
        }
        onDragCancel()
    }
}

/**
 * Taps: [onTap] with the position where the pointer went up, unless it moved away or was consumed
 * before. With [requireUnconsumed] off, taps that other handlers already saw count too.
 */
suspend fun PointerInputScope.detectTapGestures(
    requireUnconsumed: Boolean = true,
    onTap: (Offset) -> Unit,
) {
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = requireUnconsumed)
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
            if (requireUnconsumed && change.isConsumed) return@awaitEachGesture
            val position = change.position
            if (position.x < 0 || position.y < 0 || position.x > size.width || position.y > size.height) {
                return@awaitEachGesture
            }
            if (!change.pressed) {
                onTap(position)
                return@awaitEachGesture
            }
        }
    }
}

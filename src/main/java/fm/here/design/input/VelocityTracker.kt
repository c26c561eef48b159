package fm.here.design.input

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.addPointerInputChange

import fm.here.design.gestures.GestureEvent

class VelocityTracker {

    private val tracker = androidx.compose.ui.input.pointer.util.VelocityTracker()
    private var previousEvent: GestureEvent? = null
    private var centroidDrift = Offset.Zero
    private var lastZoomChange = 1f

    /**
     * This normally just adds the event to the tracker, but we have to account for
     * the centroid drift that occurs when the number of pressed pointers changes.
     */
    fun add(event: GestureEvent) {
        previousEvent?.let { previous ->
            val wasPressed = previous.changes.filter { it.pressed }.size
            val isPressed = event.changes.filter { it.pressed }.size
            // Only the pressed count is compared, so swapping one pointer for another records no
            // drift.
            if (wasPressed != isPressed) {
                // The number of pressed pointers changed, so the centroid jumps;
                // keep track of this drift so the tracked position stays continuous
                centroidDrift += event.centroid - previous.centroid
            }
        }
        previousEvent = event
        // Subtracting the accumulated drift keeps a press or lift from reading as velocity.
        // first() throws if changes is empty.
        tracker.addPosition(
            timeMillis = event.changes.first().uptimeMillis,
            position = event.centroid - centroidDrift,
        )
        // Older zoom changes lose half their weight each event, e.g. average 1.0 and change 1.2
        // give 1.1.
        lastZoomChange = (lastZoomChange + event.zoomChange) / 2
    }

    /**
     * Resets the tracking stream with a single event.
     */
    fun resetTracking(event: PointerInputChange) {
        tracker.resetTracking()
        tracker.addPointerInputChange(event)
        // With no previous event, the next add records no drift.
        previousEvent = null
        centroidDrift = Offset.Zero
        lastZoomChange = 1f
    }

    fun calculateVelocity(): Offset {
        return tracker.calculateVelocity().let { Offset(it.x, it.y) }
    }

    /**
     * The last tracked centroid and the moving average zoom change
     */
    fun calculateZoomChange() = Pair(previousEvent?.centroid, lastZoomChange)
}

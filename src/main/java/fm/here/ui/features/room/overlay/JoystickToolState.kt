/*
 * Holds the Compose-observable state of one joystick gesture: whether blasting started, whether a
 * drag is in progress, and the drag offset. Internal mutators let only this module change it,
 * while angle and distance are computed from the offset on every read.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fm.here.base.data.Angle
import fm.here.core.features.room.data.angle
import kotlin.math.sqrt

class JoystickToolState {

    var isBlasting by mutableStateOf<Boolean>(false)
        private set

    var isDragging by mutableStateOf<Boolean>(false)
        private set

    var offset by mutableStateOf<DpOffset>(DpOffset.Zero)
        private set

    /**
     * Deltas are summed, so offset is the total displacement since the last reset, and any drag
     * marks the gesture as dragging.
     */
    internal fun onDrag(delta: DpOffset) {
        isDragging = true
        offset += delta
    }

    internal fun onStartBlasting() {
        isBlasting = true
    }

    internal fun reset() {
        isBlasting = false
        isDragging = false
        offset = DpOffset.Zero
    }

    /**
     * Computed on each read, so it always matches the current offset.
     */
    val angle: Angle
        get() = offset.angle()

    // Straight-line length of the drag offset from the origin.
    val distance: Dp
        get() = sqrt(this.offset.x.value * this.offset.x.value + this.offset.y.value * this.offset.y.value).dp
}

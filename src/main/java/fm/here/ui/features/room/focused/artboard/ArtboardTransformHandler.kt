/*
 * Applies pinch-zoom and pan gestures to the artboard's shared scale and offset states. Each event
 * first multiplies the scale by its zoom change and clamps it to 0.2–3. It then adds the pan,
 * multiplied by that new scale, to the offset.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import fm.here.design.gestures.detectTransformGestures

internal class ArtboardTransformHandler(
    private val artboardScale: MutableFloatState,
    private val artboardOffset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Events are not consumed, so other pointer handlers on the element still get them. For
        // example, scale 2.5 with zoomChange 1.5 gives 3.75, which is clamped to 3.
        detectTransformGestures(
            onGesture = { event ->
                artboardScale.floatValue = (artboardScale.floatValue * event.zoomChange).coerceIn(
                    minimumValue = 0.2f,
                    maximumValue = 3f
                )

                // Pan is scaled by the updated zoom level
                artboardOffset.value += event.panChange * artboardScale.floatValue
            },
            consume = false,
            finalPass = true,
        )
    }
}

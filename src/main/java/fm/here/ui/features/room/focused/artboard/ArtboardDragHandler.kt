/*
 * Turns drag gestures on an artboard into strokes on FocusedArtboardToolsState. Both drag start
 * and each drag move call draw with the artboard id, the pointer position, the canvas size and the
 * density. Drag end and drag cancel both call onDrawEnd, so a stroke is closed however the gesture
 * stops.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import fm.here.core.features.board.data.BoardElement
import fm.here.design.gestures.detectDragGestures
import fm.here.uibase.data.PxDensity

internal class ArtboardDragHandler(
    private val toolsState: FocusedArtboardToolsState,
    private val element: BoardElement.Artboard,
    private val drawingColor: State<Color>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // drawingColor is read on every call, so a color or mode change during a stroke affects
        // the points that follow. Each move is consumed, so other pointer handlers do not act on
        // it again.
        detectDragGestures(
            onDragStart = {
                toolsState.draw(
                    drawingId = element.id,
                    color = drawingColor.value,
                    offset = it,
                    canvasSize = size,
                    pxDensity = PxDensity(density),
                )
            },
            onDragEnd = {
                toolsState.onDrawEnd(element.id)
            },
            onDragCancel = {
                toolsState.onDrawEnd(element.id)
            },
            onDrag = { change, _ ->
                change.consume()
                toolsState.draw(
                    drawingId = element.id,
                    color = drawingColor.value,
                    offset = change.position,
                    canvasSize = size,
                    pxDensity = PxDensity(density),
                )
            },
            finalPass = true,
        )
    }
}

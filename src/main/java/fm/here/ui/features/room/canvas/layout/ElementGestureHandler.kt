/*
 * Applies transform gestures to the selected board element. Each pan, zoom and rotation change is
 * forwarded to the elements state, and transformDone is called when the gesture ends.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.ui.input.pointer.PointerInputScope
import fm.here.design.gestures.detectTransformGestures
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.uibase.util.toDp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

internal class ElementGestureHandler(
  private val pointerInput: PointerInputScope,
  private val elements: BoardElementsState,
  private val selectedElementState: BoardElementState<*>,
  private val viewport: BoardViewportState,
) {
  /**
   * Every change launches an undispatched coroutine, so transform starts running immediately
   * inside the gesture callback instead of after a dispatch.
   */
  suspend fun CoroutineScope.invoke() = pointerInput.detectTransformGestures(
    onGestureEnd = { elements.transformDone(selectedElementState) },
    onGesture = { gesture ->
      launch(start = CoroutineStart.UNDISPATCHED) {
        // Pan arrives in pixels. It is converted to dp with the pointer scope's density, then to
        // board units by the viewport. Zoom and rotation pass through unchanged.
        elements.transform(
          selectedElementState,
          viewport.toBoardDelta(gesture.panChange.toDp(pointerInput)),
          gesture.zoomChange,
          gesture.rotationChange,
        )
      }
    },
    passThroughMultiPointer = true,
    allowConcurrency = false,
  )
}

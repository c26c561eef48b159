/*
 * Connects the room's selected canvas tool to touch gestures. The composable factory keeps the
 * selection in saveable state and builds the tools object once; that object then turns each
 * pointer change into a board position. Draw gestures go to the drawings state with the tool's
 * color. Head-hand gestures go to the head-hands state as an offset from the user's own camera
 * element. Gesture end is routed by the same tool check, which either finishes the drawing or
 * releases the hand.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import fm.here.core.data.BpOffset
import fm.here.ui.features.board.center
import fm.here.ui.features.board.minus
import fm.here.ui.features.board.plus
import fm.here.uibase.util.toDp
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

import fm.here.base.data.UserId
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool

@Composable
fun rememberRoomCanvasToolsState(
    elements: BoardElementsState,
    drawings: RoomDrawingsState,
    viewport: BoardViewportState,
    headHands: RoomHeadHandsState,
    userId: UserId,
): BoardToolsState<RoomCanvasTool> {
    // The selection is held outside the tools object so that it can be restored through
    // rememberSaveable.
    val selectedTool = rememberSaveable { mutableStateOf<RoomCanvasTool?>(null) }
    // This is remembered without keys, so later calls that pass other states or another user id
    // keep the objects from the first composition.
    return remember {
        RoomCanvasToolsState(
            drawings = drawings,
            elements = elements,
            headHands = headHands,
            viewport = viewport,
            userId = userId,
            mutableSelectedTool = selectedTool,
        )
    }
}

/**
 * The canvas tools of a room: while a drawing color or a hand is picked, touches on the canvas
 * draw lines or move the local head-hand.
 */
@Stable
class RoomCanvasToolsState(
    private val drawings: RoomDrawingsState,
    private val elements: BoardElementsState,
    private val headHands: RoomHeadHandsState,
    private val viewport: BoardViewportState,
    private val userId: UserId,
    private val mutableSelectedTool: MutableState<RoomCanvasTool?>,
) : BoardToolsState<RoomCanvasTool> {
    override val selectedTool: RoomCanvasTool?
        get() = mutableSelectedTool.value

    override val toolRequiresGestures: Boolean
        get() = selectedTool?.requiresCanvasGestures == true

    override fun selectTool(tool: RoomCanvasTool?) {
        mutableSelectedTool.value = tool
    }

    override fun onToolGesture(event: PointerInputChange, density: Density) {
        val bounds = viewport.bounds ?: return
        // The pointer position in dp becomes a board delta that is added to the viewport's
        // top-left corner; with bounds at (100, 50) and a delta of (20, 30), the position is (120,
        // 80).
        val position = BpOffset(bounds.left, bounds.top) + viewport.toBoardDelta(event.position.toDp(density))
        when (val tool = selectedTool) {
            is RoomCanvasTool.Draw -> drawings.onGesture(position, tool.color)
            is RoomCanvasTool.HeadHand -> {
                // If there is no hand type or no own camera element, the gesture is ignored.
                val type = tool.type ?: return
                val camera = elements.ownCameraElementState ?: return
                headHands.onGesture(position - camera.bounds.center, type)
            }
            else -> Unit
        }
    }

    override fun onToolGestureEnd() {
        when (val tool = selectedTool) {
            is RoomCanvasTool.Draw -> drawings.onGestureEnd()
            is RoomCanvasTool.HeadHand -> tool.type?.let { headHands.release(it) }
            else -> Unit
        }
    }
}

package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

import fm.here.base.data.UserId
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool

@Composable
fun rememberRoomCanvasToolsState(
    elements: BoardElementsState<RoomImage>,
    drawings: RoomDrawingsState,
    viewport: BoardViewportState,
    headHands: RoomHeadHandsState,
    userId: UserId,
): BoardToolsState<RoomCanvasTool> {
    // Null means no tool is selected. The selection is saveable so it survives configuration
    // changes and process recreation, while the state object itself is only remembered.
    val selectedTool = rememberSaveable { mutableStateOf<RoomCanvasTool?>(null) }
    // Has no keys, so later changes to drawings, elements, viewport, headHands or userId do not
    // reach the already-built state.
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

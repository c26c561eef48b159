/*
 * Builds the room overlay state inside composition and keeps it across saved-instance restore
 * through its Saver. On every recomposition it refreshes the state with the latest reactions,
 * permissions, media button states and unread count. A change of selected element triggers the
 * state's element-selected hook.
 */
package fm.here.ui.features.room.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import fm.here.core.data.Emoji
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/** Creates and remembers a [RoomOverlayState], updating it with the latest values. */
@Composable
fun rememberRoomOverlayState(
    elements: BoardElementsState,
    viewport: BoardViewportState,
    headHands: RoomHeadHandsState,
    selection: BoardSelectionState,
    tools: BoardToolsState<RoomCanvasTool>,
    send: (Room.Event) -> Unit,
    recentReactions: PersistentList<Emoji>,
    reactions: PersistentMap<Char, Emoji>,
    membersCanAddContent: Boolean,
    videoButtonState: VideoButtonState,
    audioButtonState: AudioButtonState,
    feedUnreadCount: Int,
    showSaveToDevice: Boolean,
): RoomOverlayState {
    // Saver and init take the same dependencies, so restored and new instances share the same
    // collaborators.
    val overlayState = rememberSaveable(
        saver = RoomOverlayState.Saver(elements, viewport, headHands, selection, tools, showSaveToDevice, send),
        init = { RoomOverlayState(elements, viewport, headHands, selection, tools, showSaveToDevice, send) },
    )
    // Called on each recomposition, not remembered, so the state always reflects the current
    // arguments.
    overlayState.update(
        recentReactions = recentReactions,
        reactions = reactions,
        membersCanAddContent = membersCanAddContent,
        videoButtonState = videoButtonState,
        audioButtonState = audioButtonState,
        feedUnreadCount = feedUnreadCount,
    )
    val elementId = selection.selectedElementId
    // Keyed on the id, so the effect restarts whenever the selection changes, including to null.
    LaunchedEffect(elementId) {
        // Re-reads the selection so that clearing it does not call onElementSelected.
        if (selection.selectedElementId != null) overlayState.onElementSelected()
    }
    return overlayState
}

/*
 * Renders one element outside a room by building each board and room state it needs locally,
 * seeded with only that element and with no-op callbacks. The element's creator stands in as the
 * current user. The call state carries that user's audio level and, optionally, network state, so
 * the element shows them for its owner.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.core.data.immutableMapOf
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.board.state.rememberBoardViewportState
import fm.here.ui.features.room.RoomElementScopeFactory
import fm.here.ui.features.room.canvas.elements.ElementPlacement
import fm.here.ui.features.room.canvas.state.rememberRoomDrawingsState
import fm.here.ui.features.room.canvas.state.rememberRoomWebRtcState
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.uicore.config.Config

/**
 * Shows one element at its board size and rotation, as the room would, for previews. The element
 * belongs to the previewing user, whose summary [user] may change, and whose call shows the given
 * audio level and network state.
 */
@Composable
fun RoomElementPreview(
    element: BoardElement,
    audioLevel: Float = 0f,
    audioEnabled: Boolean = false,
    showNetworkState: Boolean = false,
    networkState: NetworkState = NetworkState.GOOD,
    user: UserSummary.() -> UserSummary = { this },
) {
    // An element without a creator falls back to UserId.EMPTY, which is then used for the current
    // user and for both the audio level and network state maps.
    val userId = element.createdBy ?: UserId.EMPTY
    // The caller's lambda edits a blank summary that already carries the id; the default returns
    // it unchanged.
    val summary = UserSummary.EMPTY.copy(id = userId).user()
    val viewport = rememberBoardViewportState()
    val elementsState = rememberBoardElementsState(immutableListOf(element), BoardLimits.EMPTY, true, userId) {}
    val selection = rememberBoardSelectionState(elementsState, false) {}
    val drawings = rememberRoomDrawingsState({}, immutableListOf(element), false, false)
    val webRtc = rememberRoomWebRtcState(
        RoomWebRtc.State.EMPTY.copy(
            userId = userId,
            isConnected = true,
            audioButtonState = if (audioEnabled) AudioButtonState.On else AudioButtonState.Off,
            audioLevels = immutableMapOf(userId to audioLevel),
            networkStates = if (showNetworkState) immutableMapOf(userId to networkState) else immutableMapOf(),
        )
    )
    // The factory is rebuilt only when the edited summary changes. It reads the user through a
    // lambda returning that summary, and media players get a preview presenter.
    val factory = remember(summary) {
        RoomElementScopeFactory(drawings, webRtc, Config.EMPTY, viewport, userId, true, selection, { summary }) { elementState ->
            MediaPlayerPreviewPresenter(elementState, selection)
        }
    }
    // If the elements state has no entry for this id, nothing is shown.
    val elementState = elementsState[element.id] ?: return
    // The Box uses one dp per board unit and the element's own rotation, matching how the viewport
    // shows the element at zoom 1.
    Box(
        Modifier
            .size(element.size.width.value.dp, element.size.height.value.dp)
            .rotate(element.rotation.degrees)
    ) {
        RoomElement(elementState, factory, ElementPlacement.OnCanvas(asPlaceholder = false))
    }
}

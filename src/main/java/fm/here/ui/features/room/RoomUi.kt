/*
 * Renders the room for a Circuit Room.State. RoomUi hands the state to RoomContent, which keeps
 * the screen on and ties system bar visibility to the overlay's reduced flag. It also shows camera
 * or microphone permission dialogs when the WebRTC state asks for them. It then unpacks the state
 * into a private overload that stacks three full-size layers in a Box: background, canvas and an
 * overlay that fades away while reduced. Dialog answers go back to the WebRTC state as events,
 * while the canvas and overlay share the send callback.
 */
package fm.here.ui.features.room

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.PermissionAlertDialog
import fm.here.design.util.KeepScreenOnEffect
import fm.here.ui.R
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.RainingParticlesSpawner
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import fm.here.ui.features.room.canvas.layout.RoomBackground
import fm.here.ui.features.room.canvas.layout.RoomCanvas
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.ui.features.room.overlay.RoomOverlay
import fm.here.ui.features.room.overlay.RoomOverlayState
import fm.here.ui.features.room.overlay.RoomTopBarState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.ui.shared.particles.PartyJsParticlesSpawner
import fm.here.uicore.util.SystemBarVisibilityEffect
import fm.here.uicore.util.crashContext

/**
 * Circuit Ui binding for Room.State; it only forwards the state and modifier to RoomContent.
 */
internal data object RoomUi : Ui<Room.State> {
    @Composable
    override fun Content(
        state: Room.State,
        modifier: Modifier,
    ) = RoomContent(
        state = state,
        modifier = modifier,
    )
}

@Composable
internal fun RoomContent(state: Room.State, modifier: Modifier = Modifier) {
    KeepScreenOnEffect()

    // System bars follow the reduced state of the overlay
    val isReduced = remember(state) { { state.overlayState.isReduced } }
    SystemBarVisibilityEffect(isReduced)

    if (state.webRtcState.showCameraPermissionDialog) {
        // Callbacks are remembered per state so recompositions with the same state reuse them;
        // dismissing sends false and confirming sends true on the same event type, leaving the
        // WebRTC state to act on the answer.
        val onDismissRequest = remember(state) {
            { state.webRtcState.send(RoomWebRtc.Event.OnDismissCameraPermissionDialog(false)) }
        }
        val onConfirmation = remember(state) {
            { state.webRtcState.send(RoomWebRtc.Event.OnDismissCameraPermissionDialog(true)) }
        }
        PermissionAlertDialog(
            onDismiss = onDismissRequest,
            onConfirm = onConfirmation,
            title = stringResource(id = R.string.room_permission_settings_camera_title),
            message = stringResource(id = R.string.room_permission_settings_camera_message)
        )
    }
    if (state.webRtcState.showMicPermissionDialog) {
        // Same pattern as the camera dialog, using the microphone dismiss event.
        val onDismissRequest = remember(state) {
            { state.webRtcState.send(RoomWebRtc.Event.OnDismissMicPermissionDialog(false)) }
        }
        val onConfirmation = remember(state) {
            { state.webRtcState.send(RoomWebRtc.Event.OnDismissMicPermissionDialog(true)) }
        }
        PermissionAlertDialog(
            onDismiss = onDismissRequest,
            onConfirm = onConfirmation,
            title = stringResource(id = R.string.room_permission_settings_mic_title),
            message = stringResource(id = R.string.room_permission_settings_mic_message)
        )
    }
    // Spreads every State field into the private overload below, which takes them as separate
    // parameters.
    RoomContent(
        room = state.room,
        topBarState = state.topBarState,
        overlayState = state.overlayState,
        webRtcState = state.webRtcState,
        send = state.send,
        cursors = state.cursors,
        drawings = state.drawings,
        elements = state.elements,
        headHands = state.headHands,
        particles = state.particles,
        outsideReactions = state.outsideReactions,
        reactions = state.reactions,
        viewport = state.viewport,
        selection = state.selection,
        elementScopeFactory = state.elementScopeFactory,
        tools = state.tools,
        modifier = modifier
    )
}

@Composable
private fun RoomContent(
    room: fm.here.core.features.room.data.Room?,
    topBarState: RoomTopBarState,
    overlayState: RoomOverlayState,
    webRtcState: RoomWebRtcState,
    send: (fm.here.ui.features.room.Room.Event) -> Unit,
    cursors: RoomCursorsState,
    drawings: RoomDrawingsState,
    elements: BoardElementsState,
    headHands: RoomHeadHandsState,
    particles: PartyJsParticlesSpawner,
    outsideReactions: RainingParticlesSpawner,
    reactions: RoomReactionsState,
    viewport: BoardViewportState,
    selection: BoardSelectionState,
    elementScopeFactory: ElementScopeFactory,
    tools: BoardToolsState<RoomCanvasTool>,
    modifier: Modifier = Modifier,
) {
    // Children draw in declaration order, so the background sits beneath the canvas and the
    // overlay above both; each fills the box.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        RoomBackground(
            room = room,
            viewport = viewport,
            modifier = Modifier
                .crashContext("room background")
                .fillMaxSize(),
        )
        // The canvas receives tools, selection and the send callback, so input on the board goes
        // through the same event sink as the overlay.
        RoomCanvas(
            cursors = cursors,
            drawings = drawings,
            elements = elements,
            headHands = headHands,
            particles = particles,
            outsideReactions = outsideReactions,
            reactions = reactions,
            viewport = viewport,
            selection = selection,
            elementScopeFactory = elementScopeFactory,
            tools = tools,
            send = send,
            modifier = Modifier
                .crashContext("room canvas")
                .fillMaxSize()
        )
        // Driven by the same isReduced flag as system bar visibility, so in reduced mode the
        // overlay fades out while the background and canvas stay.
        AnimatedVisibility(
            visible = !overlayState.isReduced,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            RoomOverlay(
                overlayState = overlayState,
                webRtcState = webRtcState,
                topBarState = topBarState,
                send = send,
                modifier = Modifier
                    .crashContext("room overlay")
                    .fillMaxSize(),
            )
        }
    }
}

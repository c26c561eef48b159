/*
 * Defines the contract for the room screen in the Circuit pattern, as a State snapshot that the UI
 * renders and a closed set of Events that the UI reports back. State bundles the optional room
 * data with the holders for the top bar, overlay, WebRTC, cursors, drawings, board elements,
 * reactions, viewport, selection and tools, plus a `send` callback. UI code turns each user action
 * into an Event and passes it to `send`, so whoever builds State decides how every event is
 * handled. Both types implement Circuit's marker interfaces, so Circuit can carry them between
 * presenter and UI.
 */
package fm.here.ui.features.room

import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.Angle
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.Emoji
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardToolsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.RainingParticlesSpawner
import fm.here.ui.features.room.canvas.elements.ElementScopeFactory
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.ui.features.room.decor.RoomDecorResult
import fm.here.ui.features.room.feed.RoomFeed
import fm.here.ui.features.room.overlay.RoomOverlayState
import fm.here.ui.features.room.overlay.RoomTopBarState
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool
import fm.here.ui.shared.particles.PartyJsParticlesSpawner

object Room {

  /**
   * `room` is nullable, so rendering code must handle a state with no room loaded. Because this is
   * a data class, equality also compares the `send` lambda by reference, so a new lambda instance
   * makes two otherwise identical states unequal.
   */
  data class State(
    val room: fm.here.core.features.room.data.Room?,
    val topBarState: RoomTopBarState,
    val overlayState: RoomOverlayState,
    val webRtcState: RoomWebRtcState,
    val send: (Event) -> Unit,
    val cursors: RoomCursorsState,
    val drawings: RoomDrawingsState,
    val elements: BoardElementsState,
    val headHands: RoomHeadHandsState,
    val particles: PartyJsParticlesSpawner,
    val outsideReactions: RainingParticlesSpawner,
    val reactions: RoomReactionsState,
    val viewport: BoardViewportState,
    val selection: BoardSelectionState,
    val elementScopeFactory: ElementScopeFactory,
    val tools: BoardToolsState<RoomCanvasTool>,
  ) : CircuitUiState

  /**
   * Being sealed, a `when` over Event can be exhaustive, so adding a subtype makes every such
   * `when` without an else branch fail to compile until it handles the new case.
   */
  sealed interface Event : CircuitUiEvent {
    data object OnInviteClick : Event
    data object OnChatClick : Event
    data object OnRoomSettingsClick : Event
    data object OnCanvasTap : Event
    data class OnHeadHandSelected(val type: RoomEvent.HandPosition.HandType) : Event

    data class ToggleAudio(val value: Boolean) : Event
    data class ToggleVideo(val value: Boolean) : Event
    data object ToggleScreenshare : Event

    data class OnProfileClick(val userId: UserId) : Event
    data object GoBack : Event
    data object FocusRoomFeed : Event
    data object OpenGifPicker : Event
    data object OpenEmojiPicker : Event
    data object OpenImagePicker : Event
    data object OpenDecorPicker : Event
    /**
     * PostGif, PostDecor and PostPhoto each pair their payload with a BpRect viewport, so the
     * handler gets that rectangle together with the item to place.
     */
    data class PostGif(val resource: GiphyResource, val viewport: BpRect) : Event
    data class PostDecor(val decor: RoomDecorResult, val viewport: BpRect) : Event
    /**
     * Wraps feed events so that they reach the handler through the same `send` callback as every
     * other room event.
     */
    data class RoomFeedEvent(val event: RoomFeed.Event) : Event
    data class DataMessageReceived(val dataMessage: RoomDataMessage) : Event

    data object OpenMembersDrawer : Event

    data object OnAddArtboardClick : Event
    data object OnAddMediaPlayerClick : Event

    data class AddRecentReaction(val emoji: Emoji) : Event
    data class SendReaction(val emoji: Emoji, val blasted: Boolean) : Event
    /**
     * Unlike SendReaction, this carries an angle and a Bp distance in place of the `blasted` flag.
     */
    data class SendReactionDirected(val emoji: Emoji, val angle: Angle, val distance: Bp) : Event

    data class LockElement(val elementId: BoardElementId, val lock: Boolean) : Event
    data class MoveToFront(val elementId: BoardElementId) : Event
    data class MoveToBack(val elementId: BoardElementId) : Event
    data class DeleteElement(val elementId: BoardElementId) : Event
    data class OpenColorPicker(val color: Color) : Event
    data class Mirror(val elementId: BoardElementId) : Event
    /**
     * Carries the whole Camera element instead of an id, unlike the other element actions.
     */
    data class CycleClipType(val element: BoardElement.Camera) : Event
    data class AddArtboard(val origin: BpOffset, val size: BpSize) : Event
    data class AddMediaPlayer(val origin: BpOffset, val size: BpSize) : Event
    data class SaveElement(val elementId: BoardElementId) : Event
    data class PostPhoto(val photo: Uri, val viewport: BpRect) : Event

    /**
     * The touch position is a Compose DpOffset, not one of the Bp types that the board events use.
     */
    data class OnLockedOut(val touchedAt: DpOffset) : Event

    /**
     * The flag tells the handler whether this room event should also be sent back to the canvas.
     */
    data class SendDataEvent(val roomEvent: RoomEvent, val sendBackToCanvas: Boolean) : Event
  }
}

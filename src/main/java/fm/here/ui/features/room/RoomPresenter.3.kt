package fm.here.ui.features.room

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardSelectionEvent
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementPresenter
import fm.here.ui.features.room.canvas.spawn
import fm.here.ui.features.room.canvas.state.DrawingEvent
import fm.here.ui.features.room.canvas.state.RoomCursorsState
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.features.room.canvas.state.RoomHeadHandsState
import fm.here.ui.features.room.canvas.state.RoomReactionsState
import fm.here.ui.features.room.focused.artboard.FocusedArtboardOverlay
import fm.here.ui.shared.particles.PartyJsParticlesSpawner
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Presenter for a room screen. It turns board, drawing and selection events into room events,
 * haptics or navigation.
 */
class RoomPresenter(
  private val navigator: Navigator,
  private val screen: RoomScreen,
  private val userId: String,
  private val config: Config,
  private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<Room.State> {

  companion object

  /** Reports a newly added board element together with the current member and online counts. */
  private fun Analytics.boardElementAdded(
    members: State<PersistentSet<RoomMember>?>,
    onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>,
    type: Analytics.BoardElementType,
  ) {
    // A null member set or status map passes null, not zero. The online figure counts only Online
    // entries: a map with three statuses, two of them Online, reports 2.
    boardElementAdded(
      type,
      screen.roomId,
      Analytics.BoardElementAddedDestination.ROOM,
      members.value?.size,
      onlineStatuses.value?.count { it.value == OnlineStatus.Online },
    )
  }

  /**
   * Reads the callback from the state holder at call time, so handlers always reach whichever
   * callback is current rather than one captured earlier.
   */
  private fun send(sendState: MutableState<(Room.Event) -> Unit>, event: Room.Event) {
    sendState.value(event)
  }

  private fun onElementsEvent(
    hapticFeedback: HapticFeedback,
    scope: CoroutineScope,
    sendState: MutableState<(Room.Event) -> Unit>,
    event: BoardElementsState.Event,
  ) {
    when (event) {
      is BoardElementsState.Event.OnTransformSnap ->
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
      is BoardElementsState.Event.SendDataEvent ->
        send(sendState, Room.Event.SendDataEvent(event.event, event.sendBackToCanvas))
      is BoardElementsState.Event.UpdateElementTransform ->
        scope.launch { updateElementTransform(event) }
    }
  }

  private fun onDrawingEvent(
    scope: CoroutineScope,
    sendState: MutableState<(Room.Event) -> Unit>,
    elements: State<PersistentList<BoardElement>>,
    event: DrawingEvent,
  ) {
    when (event) {
      is DrawingEvent.SendDataEvent ->
        send(sendState, Room.Event.SendDataEvent(event.roomEvent, event.sendBackToCanvas))
      is DrawingEvent.AddArtboardLine ->
        scope.launch { addArtboardLine(event, elements.value) }
      is DrawingEvent.OnCanvasLineDrawn ->
        scope.launch { onCanvasLineDrawn() }
    }
  }

  private fun onSelectionEvent(
    hapticFeedback: HapticFeedback,
    sendState: MutableState<(Room.Event) -> Unit>,
    event: BoardSelectionEvent,
  ) {
    when (event) {
      is BoardSelectionEvent.OnElementSelected ->
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
      is BoardSelectionEvent.OnLockedOut ->
        send(sendState, Room.Event.OnLockedOut(event.touchedAt))
      is BoardSelectionEvent.OnElementFocused ->
        navigator.goTo(FocusedArtboardOverlay(screen.roomId, event.elementId))
    }
  }

  private fun setYouTubeVideoOnElement(
    scope: CoroutineScope,
    selectionState: BoardSelectionState,
    result: YouTubeSearchResult,
  ) {
    // The selection is reset right after launching, so it clears before applyYouTubeVideo
    // finishes, and even if that call fails.
    scope.launch { applyYouTubeVideo(result) }
    selectionState.reset()
  }

  /**
   * Builds the presenter for one media player element. Element updates and YouTube picks are
   * launched on the given scope, so the element's callbacks return without waiting.
   */
  private fun mediaPlayerElementPresenter(
    selectionState: BoardSelectionState,
    viewport: BoardViewportState,
    scope: CoroutineScope,
    youTubeSearchNavigator: GoToNavigator,
    elementState: BoardElementState,
  ): Presenter<*> =
    MediaPlayerElementPresenter(
      elementState,
      userId,
      config,
      selectionState,
      viewport,
      { elementId, element -> scope.launch { updateElement(elementId, element) } },
      youTubeSearchNavigator::goTo,
      { setYouTubeVideoOnElement(scope, selectionState, it) },
      youTubeSearchRepository,
    )

  /** Routes an incoming room data message to the state that renders it. */
  private fun handleDataMessage(
    elementsState: BoardElementsState,
    reactions: RoomReactionsState,
    headHands: RoomHeadHandsState,
    drawingsState: RoomDrawingsState,
    particles: PartyJsParticlesSpawner,
    viewport: BoardViewportState,
    scope: CoroutineScope,
    cursors: RoomCursorsState,
    message: RoomDataMessage,
  ) {
    // Only the listed event kinds are routed; every other event falls to the else branch and is
    // dropped. Cursor updates run in a launched coroutine on the scope rather than inline, and
    // hand and cursor updates also take the sender id so each member's position is tracked
    // separately.
    when (val dataEvent = message.event) {
      is RoomEvent.ElementResize,
      is RoomEvent.ElementTranslation,
      is RoomEvent.ElementRotation -> elementsState.handleDataMessage(message)
      is RoomEvent.Reaction -> reactions.add(dataEvent.reaction, dataEvent.position)
      is RoomEvent.HandPosition -> headHands.handleDataMessage(dataEvent, message.senderId)
      is RoomEvent.Stroke -> drawingsState.handleDataMessage(dataEvent)
      is RoomEvent.Particles -> particles.spawn(dataEvent, viewport)
      is RoomEvent.CursorPosition ->
        scope.launch { cursors.handleDataMessage(dataEvent, message.senderId) }
      is RoomEvent.ReactionDirected ->
        reactions.add(
          dataEvent.reaction,
          dataEvent.position,
          dataEvent.destination,
          dataEvent.doesHit,
        )
      else -> Unit
    }
  }
}

package fm.here.ui.features.board.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.ScaleFactor
import fm.here.base.data.Angle
import fm.here.base.data.degrees
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.unaryMinus
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.center
import fm.here.ui.features.board.height
import fm.here.ui.features.board.width
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.slack.circuit.retained.rememberRetained

import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.BoardLimits

import kotlinx.collections.immutable.PersistentList

@Composable
internal fun rememberBoardElementsState(
    elements: PersistentList<BoardElement>,
    limits: BoardLimits,
    showUnknownItems: Boolean,
    userId: UserId,
    send: (event: BoardElementsState.Event) -> Unit,
): BoardElementsState {
    val coroutineScope = rememberCoroutineScope()
    // Retained so element states and pins survive configuration changes and this function leaving
    // composition; a plain remember would lose them.
    val elementStates = rememberRetained {
        mutableStateMapOf<BoardElementId, BoardElementState<BoardElement>>()
    }
    val pinnedElements = rememberRetained {
        mutableStateMapOf<BoardElementId, ElementAccessibilityPolicy.Pinned>()
    }

    // Keyless remember: limits, userId and send are captured once, so later values passed in are
    // ignored.
    val state = remember {
        BoardElementsState(
            scope = coroutineScope,
            states = elementStates,
            pinnedElements = pinnedElements,
            limits = limits,
            userId = userId,
            send = send,
        )
    }

    // Runs on every recomposition, so the state always sees the latest elements and visibility
    // flag.
    state.update(elements = elements, showUnknownItems = showUnknownItems)

    return state
}

/**
 * The states of all elements on a board, and the transforms that local gestures make to them.
 * Live changes are sent as [Event.SendDataEvent]s while a gesture runs, and the result as one
 * [Event.UpdateElementTransform] when it ends.
 */
@Stable
class BoardElementsState internal constructor(
  private val scope: CoroutineScope,
  private val states: MutableMap<BoardElementId, BoardElementState<BoardElement>>,
  private val pinnedElements: MutableMap<BoardElementId, ElementAccessibilityPolicy.Pinned>,
  private val limits: BoardLimits,
  private val userId: UserId,
  private val send: (event: Event) -> Unit,
) {
  sealed interface Event {
    /** A rotation just snapped to a step of [BoardLimits.rotationSnapEvery]. */
    data object OnTransformSnap : Event

    data class SendDataEvent(val event: RoomEvent, val sendBackToCanvas: Boolean) : Event

    data class UpdateElementTransform(val id: BoardElementId, val bounds: BpRect, val rotation: Angle) : Event
  }

  private var showUnknownItems by mutableStateOf(false)

  /** Rotation of each running gesture before snapping, so a snapped element can leave the snap. */
  private val gestureRotations = mutableMapOf<BoardElementId, Angle>()

  /** The shown element states in drawing order, lowest zIndex first. */
  val elements: List<BoardElementState<BoardElement>> by derivedStateOf {
    states.values
      .filter { showUnknownItems || it.element !is BoardElement.Unknown }
      .sortedBy { it.element.zIndex }
  }

  val allElementIds: Set<BoardElementId> by derivedStateOf { states.keys.toSet() }

  /** The camera of the local user, if it is on the board. */
  @Suppress("UNCHECKED_CAST")
  val ownCameraElementState: BoardElementState<BoardElement.Camera>? by derivedStateOf {
    states.values.firstOrNull { it.element is BoardElement.Camera && it.element.createdBy == userId }
      as BoardElementState<BoardElement.Camera>?
  }

  operator fun get(id: BoardElementId?): BoardElementState<BoardElement>? = id?.let { states[it] }

  fun getPinned(elementState: BoardElementState<*>): List<BoardElementState<BoardElement>> =
    pinnedElements.filterValues { it.parentId == elementState.element.id }.keys.mapNotNull { states[it] }

  /** Takes the board's elements: new ones get a state, changed ones are updated, gone ones removed. */
  fun update(elements: PersistentList<BoardElement>, showUnknownItems: Boolean) {
    this.showUnknownItems = showUnknownItems
    val ids = elements.mapTo(mutableSetOf()) { it.id }
    (states.keys - ids).forEach { id ->
      states.remove(id)
      pinnedElements.remove(id)
    }
    for (element in elements) {
      val state = states[element.id]
      if (state == null) {
        states[element.id] = BoardElementState(element)
      } else if (state.element != element) {
        scope.launch { state.updateElement(element) }
      }
    }
  }

  /** Shows other members' live transforms; an element under a local gesture ignores them. */
  fun handleDataMessage(message: RoomDataMessage) {
    when (val event = message.event) {
      is RoomEvent.ElementTranslation -> states[event.elementId]?.takeUnless { it.isTransforming }?.let { state ->
        scope.launch { state.moveTo(event.position, true) }
      }
      is RoomEvent.ElementResize -> states[event.elementId]?.takeUnless { it.isTransforming }?.let { state ->
        scope.launch { state.moveTo(event.rect, true) }
      }
      is RoomEvent.ElementRotation -> states[event.elementId]?.takeUnless { it.isTransforming }?.rotateTo(event.angle)
      else -> Unit
    }
  }

  /** One step of a pan, pinch and twist gesture on [elementState]; rotation is in degrees. */
  suspend fun transform(
    elementState: BoardElementState<*>,
    panChange: BpOffset,
    zoomChange: Float,
    rotationChange: Float,
  ) {
    elementState.isTransforming = true
    val scale = coerceScale(elementState, zoomChange)
    val rotationDelta = snappedRotation(elementState, rotationChange) - elementState.rotation
    val anchor = elementState.bounds.center
    val scaleFactor = ScaleFactor(scale, scale)
    elementState.transformElement(panChange, anchor, scaleFactor, scaleFactor, rotationDelta, false, this)
    for (pinned in getPinned(elementState)) {
      pinned.transformPinned(panChange, anchor, scaleFactor, scaleFactor, false, this)
    }
    sendLive(elementState, rotationDelta != Angle.Zero)
  }

  /** One step of dragging [corner] of [elementState]: it scales, keeping its aspect ratio, around the opposite corner. */
  suspend fun transform(elementState: BoardElementState<*>, corner: Corner, delta: BpOffset) {
    elementState.isTransforming = true
    val bounds = elementState.bounds
    val (anchor, growth) = when (corner) {
      Corner.TopLeft -> BpOffset(bounds.right, bounds.bottom) to BpOffset(-delta.x, -delta.y)
      Corner.TopRight -> BpOffset(bounds.left, bounds.bottom) to BpOffset(delta.x, -delta.y)
      Corner.BottomLeft -> BpOffset(bounds.right, bounds.top) to BpOffset(-delta.x, delta.y)
      Corner.BottomRight -> BpOffset(bounds.left, bounds.top) to delta
    }
    val zoom = maxOf(
      (bounds.width.value + growth.x.value) / bounds.width.value,
      (bounds.height.value + growth.y.value) / bounds.height.value,
    )
    val scale = coerceScale(elementState, zoom)
    val scaleFactor = ScaleFactor(scale, scale)
    elementState.transformElement(BpOffset.Zero, anchor, scaleFactor, scaleFactor, Angle.Zero, false, this)
    for (pinned in getPinned(elementState)) {
      pinned.transformPinned(BpOffset.Zero, anchor, scaleFactor, scaleFactor, false, this)
    }
    sendLive(elementState, false)
  }

  /** Ends a gesture on [elementState] and asks for its new place to be saved. */
  fun transformDone(elementState: BoardElementState<*>) {
    elementState.isTransforming = false
    gestureRotations.remove(elementState.element.id)
    send(Event.UpdateElementTransform(elementState.element.id, elementState.bounds, elementState.rotation))
  }

  private fun sendLive(elementState: BoardElementState<*>, rotated: Boolean) {
    val id = elementState.element.id
    send(Event.SendDataEvent(RoomEvent.ElementResize(id, elementState.bounds), false))
    if (rotated) {
      send(Event.SendDataEvent(RoomEvent.ElementRotation(id, elementState.rotation), false))
    }
  }

  /** Limits a zoom so that neither side of the element leaves the size limits of its kind. */
  private fun coerceScale(elementState: BoardElementState<*>, zoom: Float): Float {
    val isMedia = when (elementState.element) {
      is BoardElement.Image, is BoardElement.Video, is BoardElement.MediaPlayer -> true
      else -> false
    }
    val min = if (isMedia) limits.minMediaElementSize else limits.minElementSize
    val max = if (isMedia) limits.maxMediaElementSize else limits.maxElementSize
    val size = elementState.size
    val shortSide = minOf(size.width.value, size.height.value)
    val longSide = maxOf(size.width.value, size.height.value)
    if (shortSide <= 0f || !zoom.isFinite()) return 1f
    val minZoom = minOf(1f, min.value / shortSide)
    val maxZoom = maxOf(1f, max.value / longSide)
    return zoom.coerceIn(minZoom, maxZoom)
  }

  /**
   * The rotation after turning by [rotationChange] degrees: when it comes within
   * [BoardLimits.rotationSnapDelta] of a step of [BoardLimits.rotationSnapEvery] it snaps to the
   * step, and [Event.OnTransformSnap] is sent as it does.
   */
  private fun snappedRotation(elementState: BoardElementState<*>, rotationChange: Float): Angle {
    val id = elementState.element.id
    val raw = ((gestureRotations[id] ?: elementState.rotation) + rotationChange.degrees).normalize()
    gestureRotations[id] = raw
    val every = limits.rotationSnapEvery
    if (every <= Angle.Zero || !every.isNormalized()) return raw
    val step = raw.snapTo(every)
    if ((raw - step).absolute > limits.rotationSnapDelta) return raw
    val snapped = step.normalize()
    if (snapped != elementState.rotation) send(Event.OnTransformSnap)
    return snapped
  }
}

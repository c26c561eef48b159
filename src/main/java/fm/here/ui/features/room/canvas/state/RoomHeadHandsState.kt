package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import fm.here.base.data.Angle
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.core.data.toImmutableList
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.center
import fm.here.ui.features.board.plus
import fm.here.ui.features.room.canvas.RoomHeadHandState
import kotlinx.collections.immutable.PersistentList
import kotlin.math.cos
import kotlin.math.sin
import com.slack.circuit.retained.rememberRetained
import fm.here.base.data.UserId
import fm.here.core.features.room.data.RoomUser
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.Room
import kotlinx.collections.immutable.PersistentMap

@Composable
fun rememberHeadHandsState(
  elements: BoardElementsState,
  send: (Room.Event) -> Unit,
  present: PersistentMap<UserId, RoomUser>,
  viewport: BoardViewportState,
  userId: UserId,
): RoomHeadHandsState {
  // Retained so head and hand states outlive recreation of this composable.
  val headHandStates = rememberRetained { mutableStateMapOf<String, RoomHeadHandState>() }
  // Built once without keys, so later elements, send, viewport and userId are ignored; only
  // present reaches it, through update on every recomposition.
  return remember {
    RoomHeadHandsState(elements, headHandStates, send, present, viewport, userId)
  }.apply { update(present) }
}

/**
 * The head-hands shown on the canvas, keyed by the user they belong to. The local user's hand
 * follows the head-hand tool from the own camera; other members' hands follow their messages.
 */
@Stable
class RoomHeadHandsState(
  private val elements: BoardElementsState,
  private val headHandStates: MutableMap<String, RoomHeadHandState>,
  private val send: (Room.Event) -> Unit,
  present: PersistentMap<UserId, RoomUser>,
  private val viewport: BoardViewportState,
  private val userId: UserId,
) {
  private var present: PersistentMap<UserId, RoomUser> by mutableStateOf(present)

  /** The hand picked with the head-hand tool, null while the tool is not in use. */
  var selectedHandType: RoomEvent.HandPosition.HandType? by mutableStateOf(null)
    private set

  val all: PersistentList<Pair<String, RoomHeadHandState>> by derivedStateOf {
    headHandStates.entries.map { it.key to it.value }.toImmutableList()
  }

  /** Hands of members who are no longer present are drawn back. */
  fun update(present: PersistentMap<UserId, RoomUser>) {
    this.present = present
    val presentKeys = present.keys.map { it.token }.toSet()
    headHandStates.filterKeys { it != userId.token && it !in presentKeys }.values.forEach { it.remove() }
  }

  fun handleDataMessage(dataEvent: RoomEvent.HandPosition, senderId: UserId) {
    // The local hand is moved where it is drawn; its own messages coming back change nothing.
    if (senderId == userId) return
    val state = headHandStates.getOrPut(senderId.token) { RoomHeadHandState(false, dataEvent.handType) }
    state.handType = dataEvent.handType
    state.update(dataEvent.handPosition)
  }

  fun onHeadHandToolSelected(type: RoomEvent.HandPosition.HandType) {
    selectedHandType = type
    send(Room.Event.OnHeadHandSelected(type))
  }

  /** Moves the local hand to [delta] from the middle of the own camera. */
  fun onGesture(delta: BpOffset, type: RoomEvent.HandPosition.HandType) {
    moveOwnHand(type, delta)
  }

  fun onHeadHandToolUnselected() {
    selectedHandType?.let { release(it) }
    selectedHandType = null
  }

  /** Moves the local hand [distance] away from the middle of the own camera, towards [angle]. */
  fun move(type: RoomEvent.HandPosition.HandType, angle: Angle, distance: Bp) {
    val delta = BpOffset(
      (cos(angle.radians) * distance.value).bp,
      (sin(angle.radians) * distance.value).bp,
    )
    moveOwnHand(type, delta)
  }

  fun release(type: RoomEvent.HandPosition.HandType) {
    headHandStates[userId.token]?.takeIf { it.handType == type }?.remove()
  }

  /** Forgets a hand once it has been drawn back. */
  fun remove(key: String) {
    headHandStates.remove(key)
  }

  private fun moveOwnHand(type: RoomEvent.HandPosition.HandType, delta: BpOffset) {
    // Without an own camera there is nothing to reach out from.
    val camera = elements.ownCameraElementState ?: return
    val position = camera.bounds.center + delta
    val state = headHandStates.getOrPut(userId.token) { RoomHeadHandState(true, type) }
    state.handType = type
    state.update(position)
    send(Room.Event.SendDataEvent(RoomEvent.HandPosition(position, type), false))
  }
}

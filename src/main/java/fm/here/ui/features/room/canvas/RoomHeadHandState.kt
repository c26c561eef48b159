/*
 * Tracks one hand's animation target and type as Compose state; update makes the user's own hand
 * jump straight to the position and other hands move smoothly, and remove switches to the exit
 * animation.
 */
package fm.here.ui.features.room.canvas

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fm.here.core.data.BpOffset
import fm.here.core.features.room.data.RoomEvent

@Stable
class RoomHeadHandState(
  val isUsersHand: Boolean,
  type: RoomEvent.HandPosition.HandType,
) {
  var target: HandTarget by mutableStateOf(HandTarget.Initial)
    internal set

  var handType: RoomEvent.HandPosition.HandType by mutableStateOf(type)

  fun update(endPosition: BpOffset) {
    target = if (isUsersHand) HandTarget.ImmediateTo(endPosition) else HandTarget.SmoothTo(endPosition)
  }

  fun remove() {
    target = HandTarget.AnimateOut
  }
}

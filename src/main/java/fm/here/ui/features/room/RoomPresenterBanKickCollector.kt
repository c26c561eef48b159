package fm.here.ui.features.room

import com.slack.circuit.runtime.Navigator
import fm.here.core.features.room.data.RoomMember
import kotlinx.coroutines.flow.FlowCollector

// Leaves the room once the own member is banned or gets a new kick
internal class RoomPresenterBanKickCollector(private val presenter: RoomPresenter) :
  FlowCollector<List<RoomMember?>> {
  override suspend fun emit(value: List<RoomMember?>) {
    // Needs at least two elements; a shorter list throws IndexOutOfBoundsException.
    val (previous, member) = value
    val ban = member?.isBanned == true
    // A kick equal to the previous one does not pop again.
    val kick = member?.isKicked == true && member.kick != previous?.kick
    if (ban || kick) {
      presenter.navigator.pop()
    }
  }
}

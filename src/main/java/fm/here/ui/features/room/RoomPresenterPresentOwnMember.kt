/*
 * Watches the own member and passes pairs of its consecutive values to
 * RoomPresenterBanKickCollector.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import fm.here.base.coroutines.windowed
import fm.here.core.features.room.data.RoomMember

/**
 * snapshotFlow never completes by itself, so this call suspends until its coroutine is cancelled.
 */
internal suspend fun RoomPresenter.watchOwnMember(ownMember: State<RoomMember?>) {
  // windowed(2) supplies the two-element lists that the collector destructures as previous and
  // current member.
  snapshotFlow { ownMember.value }
    .windowed(2)
    .collect(RoomPresenterBanKickCollector(this))
}

/*
 * Forwards every presence map that the room presence repository emits for the given boards into
 * the collector, suspending until that upstream flow completes or is cancelled.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.features.room.data.RoomUser
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun ChatMessagesPresenter.observePresence(
    collector: FlowCollector<PersistentMap<BoardId, List<RoomUser>>>,
    roomIds: PersistentSet<BoardId>,
) {
    collector.emitAll(roomPresenceRepository.observe(roomIds))
}

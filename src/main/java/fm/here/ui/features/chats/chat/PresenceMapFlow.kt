/*
 * Each collect call starts a fresh collection of the upstream presence flow and wraps the caller's
 * collector in a PresenceMapCollector, which converts every emission.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.features.room.data.RoomUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the room users present on each board to their user ids. */
class PresenceMapFlow(
    private val upstream: Flow<PersistentMap<BoardId, List<RoomUser>>>,
) : Flow<PersistentMap<BoardId, PersistentList<UserId>>> {
    override suspend fun collect(collector: FlowCollector<PersistentMap<BoardId, PersistentList<UserId>>>) {
        // Returns only when upstream collection ends, and exceptions from upstream or from the
        // downstream collector propagate to the caller uncaught.
        upstream.collect(PresenceMapCollector(collector))
    }
}

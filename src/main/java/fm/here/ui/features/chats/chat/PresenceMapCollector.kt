/*
 * Adapts a downstream collector of user-id lists so it can receive maps of RoomUser lists,
 * converting each emitted map board by board before handing it on.
 */
package fm.here.ui.features.chats.chat

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.RoomUser
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

class PresenceMapCollector(
    private val unsafeFlow: FlowCollector<PersistentMap<BoardId, PersistentList<UserId>>>,
) : FlowCollector<PersistentMap<BoardId, List<RoomUser>>> {
    /**
     * Board keys stay unchanged, and ids keep the order of the input list, so an empty user list
     * becomes an empty id list.
     */
    override suspend fun emit(value: PersistentMap<BoardId, List<RoomUser>>) =
        unsafeFlow.emit(
            value
                .mapValues { (_, users) -> users.map { it.id }.toImmutableList() }
                .toImmutableMap(),
        )
}

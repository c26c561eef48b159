/*
 * Wraps the room presence service so callers get each room's members as a map keyed by user id,
 * with errors carried beside the data rather than thrown. The single-room observe builds a flow
 * per room, caches it in presenceStateFlows and shares it through getStateFlow, so repeat calls
 * for one room reuse a single upstream subscription. After a successful fetch, later failures keep
 * the last good member map and attach the new error. The multi-room observe does not use that
 * cache: it subscribes to the service once for each room and merges the latest lists.
 */
package fm.here.core.features.room

import fm.here.api.features.room.service.RoomPresenceService
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.immutableMapOf
import fm.here.core.data.toApi
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.RoomMemberError
import fm.here.core.features.room.data.RoomUser
import fm.here.core.features.room.data.toCore
import fm.here.core.features.room.data.toRoomMemberError
import fm.here.core.util.getStateFlow
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningReduce
import timber.log.Timber

/**
 * An abstraction layer over the [api] presence service, which handles caching results as a [StateFlow].
 */
class RoomPresenceRepository(
    private val coroutineScope: CoroutineScope,
    private val roomPresenceService: RoomPresenceService,
) {
    /**
     * Cache of shared flows, one per room id, shared by every caller of the single-room observe.
     */
    private val presenceStateFlows =
        mutableMapOf<BoardId, StateFlow<ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>>>()

    fun observe(roomId: BoardId): StateFlow<ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>> =
        presenceStateFlows.getStateFlow(
            coroutineScope = coroutineScope,
            id = roomId,
            idleMillis = 5_000,
        ) {
            roomPresenceService.observe(roomId = roomId.token)
                .map { result ->
                    val exception = result.exceptionOrNull()
                    // On success, members that fail to parse are logged and dropped, so one bad
                    // entry does not fail the whole room.
                    if (exception == null) {
                        val roomMembers = result.getOrThrow()
                            .mapNotNull { memberResult ->
                                memberResult.fold(
                                    { it.toCore() },
                                    {
                                        log.e("Failed to parse room presence: ${it.message}")
                                        null
                                    }
                                )
                            }
                        // Keyed by user id; if two members share an id, associateBy keeps the
                        // later one.
                        ResultWithError(
                            result = roomMembers.associateBy { it.id }.toImmutableMap(),
                        )
                    } else {
                        // On a failed fetch, the result is null and only the mapped error is set;
                        // the runningReduce step below may restore the previous data.
                        log.e("Failed to fetch room presence: ${exception.message}")
                        ResultWithError<PersistentMap<UserId, RoomUser>, RoomMemberError>(
                            result = null,
                            error = exception.toRoomMemberError(roomId, null),
                        )
                    }
                }
                // emit the last successful value we received
                .runningReduce { prev, curr ->
                    if (curr.result != null) {
                        curr
                    } else {
                        // Keeps the previous map and takes the new error; e.g. success {a, b} then
                        // a failure emits result {a, b} plus that error. A failure on the first
                        // emission passes through with a null result.
                        ResultWithError(
                            result = prev.result,
                            error = curr.error,
                        )
                    }
                }
        }

    /**
     * Combines the results of multiple rooms into a map.
     */
    fun observe(roomIds: Collection<BoardId>): Flow<PersistentMap<BoardId, PersistentList<RoomUser>>> = combine(
        roomIds.map { roomId ->
            roomPresenceService.observe(roomId = roomId.token)
                .mapNotNull { it.getOrNull() }
                .map { users ->
                    users.mapNotNull { user -> user.getOrNull() }
                }
                .map { usersWithApiTypes ->
                    usersWithApiTypes.map {
                        // Failed fetches and unparseable users are skipped without logging, so a
                        // room's entry keeps its last emitted list.
                        it.toCore()
                    }.toImmutableList()
                }
                .map { roomUserList ->
                    roomId to roomUserList
                }
        }
    ) {
        // combine emits only once every room flow has emitted at least once.
        immutableMapOf(*it)
    }

    private companion object {
        /**
         * A getter, so each use builds a new tagged Timber logger.
         */
        val log
            get() = Timber.tag("RoomPresenceRepo")
    }
}

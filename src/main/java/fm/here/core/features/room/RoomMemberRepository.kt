/*
 * Wraps RoomMemberService and turns its API results into core RoomMember models and
 * RoomMemberError values, logging each failure through a tagged Timber logger. The one-shot fetch
 * and invite calls return ResultOrError, while the observe variants return flows in which a failed
 * event keeps the last good result and only replaces the error. Member-list flows for each room
 * are cached in a map keyed by BoardId and built in coroutineScope. The multi-room observe reuses
 * those cached flows and combines them into a single map.
 */
package fm.here.core.features.room

import android.util.Log
import fm.here.api.features.room.data.InviteToRoomRequest
import fm.here.api.features.room.data.InvitingRoom
import fm.here.api.features.room.data.RoomMemberException
import fm.here.api.features.room.service.RoomMemberService
import fm.here.base.coroutines.DerivedStateFlow
import fm.here.base.coroutines.mapState
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.toApi
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.room.data.RoomMemberError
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
import kotlinx.coroutines.flow.runningReduce
import kotlinx.coroutines.withContext
import timber.log.Timber

class RoomMemberRepository(
    private val coroutineScope: CoroutineScope,
    private val roomMemberService: RoomMemberService,
) {
    /**
     * A missing member is logged at WARN and any other service error at ERROR. Either way, the
     * error is mapped with both roomId and userId so the caller knows which membership failed.
     */
    suspend fun fetch(roomId: BoardId, userId: UserId): ResultOrError<RoomMember, RoomMemberError> {
        return roomMemberService.fetch(roomId = roomId.toApi(), userId = userId).run {
            if (error == null) {
                // If the service reports no error but also gives no result, checkNotNull throws
                // IllegalStateException instead of returning a failure.
                ResultOrError.success(checkNotNull(result).toCore())
            } else {
                error!!.let { error ->
                    log.log(
                        priority = if (error is RoomMemberException.DoesNotExistException) {
                            Log.WARN
                        } else {
                            Log.ERROR
                        },
                        message = "Failed to fetch: ${error.message}",
                    )

                    ResultOrError.failure(error.toRoomMemberError(roomId, userId))
                }
            }
        }
    }

    fun observe(
        roomId: BoardId,
        userId: UserId,
    ): Flow<ResultWithError<RoomMember, RoomMemberError>> {
        // Each event is mapped the same way as in fetch. The runningReduce step then carries the
        // last good member forward: success(A), error(E), success(B) emits A, then A with E, then
        // B with no error. The first emission passes through unchanged, so an initial error has a
        // null result.
        return roomMemberService.observe(roomId = roomId.toApi(), userId = userId)
            .map { service ->
                service.run {
                    if (error == null) {
                        ResultWithError(result = checkNotNull(result).toCore())
                    } else {
                        error!!.let { error ->
                            log.log(
                                priority = if (error is RoomMemberException.DoesNotExistException) {
                                    Log.WARN
                                } else {
                                    Log.ERROR
                                },
                                message = "Failed to observe: ${error.message}",
                            )

                            ResultWithError<RoomMember, RoomMemberError>(result = null, error = error.toRoomMemberError(roomId, userId))
                        }
                    }
                }
            }
            // We fold to never erase a valid item in flow in case if new event was received but was
            // unable to be interpreted
            .runningReduce { previous, next ->
                if (next.result != null) next else ResultWithError(result = previous.result, error = next.error)
            }
    }

    /**
     * Filled through getStateFlow, so repeated observe calls for the same room get the same
     * StateFlow instead of a new service subscription.
     */
    private val membersStateFlows = mutableMapOf<BoardId, StateFlow<ResultWithError<PersistentList<RoomMember>, RoomMemberError>>>()

    fun observe(
        roomId: BoardId,
    ): StateFlow<ResultWithError<PersistentList<RoomMember>, RoomMemberError>> {
        // The cache, the scope, the room and the 5_000L value are handed to getStateFlow together
        // with the lambda that builds the flow for this room.
        return membersStateFlows.getStateFlow(coroutineScope, roomId, 5_000L) {
            // Members that fail to parse are logged and dropped one by one, so one bad entry does
            // not fail the whole list. If the whole response fails, the error is mapped with a
            // null userId, because it is not tied to one member.
            roomMemberService.observe(roomId = roomId.toApi())
                .map { responses ->
                    responses
                        .fold(
                            onSuccess = { results ->
                                results
                                    .mapNotNull { result ->
                                        result.fold(
                                            onSuccess = { it.toCore() },
                                            onFailure = {
                                                log.e("Failed to parse a room member: ${it.message}")
                                                null
                                            },
                                        )
                                    }
                                    .toImmutableList()
                                    .let { list -> ResultWithError(result = list) }
                            },
                            onFailure = { error ->
                                log.e("Failed to fetch room members: ${error.message}")
                                ResultWithError<PersistentList<RoomMember>, RoomMemberError>(result = null, error = error.toRoomMemberError(roomId, null))
                            },
                        )
                }
                // We fold to never erase a valid item in flow in case if new event was received but was
                // unable to be interpreted
                .runningReduce { previous, next ->
                    if (next.result != null) next else ResultWithError(result = previous.result, error = next.error)
                }
        }
    }

    /**
     * Each room's cached flow is tagged with its id. The getter reads every current value
     * synchronously for StateFlow.value, while combine emits a fresh map whenever any room's flow
     * changes. The input is a Set, so the map keys are always distinct.
     */
    fun observe(
        roomIds: Set<BoardId>,
    ): StateFlow<PersistentMap<BoardId, ResultWithError<PersistentList<RoomMember>, RoomMemberError>>> {
        return roomIds
            .map { id -> observe(roomId = id).mapState { id to it } }
            .let { item ->
                DerivedStateFlow(
                    getter = { item.map { it.value }.toMap().toImmutableMap() },
                    derivedFlow = combine(flows = item) { it.toMap().toImmutableMap() },
                )
            }
    }

    suspend fun invite(
        roomId: BoardId,
        userIds: Set<UserId>,
        room: Room?,
    ): ResultOrError<Unit, RoomMemberError> =
        withContext(coroutineScope.coroutineContext) {
            roomMemberService.invite(
                roomId = roomId.toApi(),
                request = InviteToRoomRequest(
                    room = InvitingRoom(
                        title = room?.title,
                        creatorId = room?.creatorId,
                        background = room?.backgroundUrl?.toApi() ?: room?.templateImageUrl?.toApi(),
                        backgroundColor = room?.backgroundColor?.toApi(),
                    ),
                    userIds = userIds.toList(),
                ),
            ).run {
                if (error == null) {
                    return@withContext ResultOrError.success(Unit)
                } else {
                    // userId is null because the request can cover several users.
                    return@withContext ResultOrError.failure(error!!.toRoomMemberError(roomId, userId = null))
                }
            }
        }

    companion object {
        /**
         * The getter calls Timber.tag on every access, because Timber applies a tag only to the
         * next log call.
         */
        private val log get() = Timber.tag("RoomMemberRepo")
    }
}

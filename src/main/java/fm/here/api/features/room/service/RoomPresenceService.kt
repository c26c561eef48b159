/*
 * Tracks who is present in a room through two separate channels: socket events, and a Firebase
 * Realtime Database tree laid out as status/{roomId}/{userId}. Socket presence is announced with
 * joinRoom, sent again on each reconnect, and withdrawn with leaveRoom. Changes from every room
 * arrive through presenceChange. Database presence is written and deleted per user, and observe
 * streams all member entries of one room. Database writes report errors as a Result, except
 * cancellation.
 */
package fm.here.api.features.room.service

import com.google.firebase.database.FirebaseDatabase
import fm.here.api.data.BoardId
import fm.here.api.features.room.data.RoomPresencePayload
import fm.here.api.features.room.data.RoomPresenceUpdate
import fm.here.api.features.room.data.RoomUser
import fm.here.api.features.room.data.RoomUserUpdate
import fm.here.api.features.room.data.toRoomMemberException
import fm.here.api.serializer.UpdatableClassSerializationStrategy
import fm.here.api.sockets.SocketService
import fm.here.api.util.results
import fm.here.api.util.updatableClassSerializationStrategyMap
import fm.here.base.data.UserId
import fm.here.base.util.runFlowCatching
import gitlive.database.DatabaseReference
import java.util.concurrent.CancellationException
import kotlin.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.serialization.serializer

public class RoomPresenceService(
  private val database: FirebaseDatabase,
  private val ioDispatcher: CoroutineDispatcher,
  private val socketService: SocketService,
) {
  /**
   * Updates are not filtered by room, so callers must pick out the rooms they need.
   */
  public fun onAnyChange(): Flow<RoomPresenceUpdate> =
    socketService.observe(
      event = "presenceChange",
      serializer = RoomPresenceUpdate.Serializer,
    )

  public fun observe(roomId: String): Flow<Result<List<Result<RoomUser>>>> =
    runFlowCatching {
      // Each child is decoded on its own, so one malformed member becomes a failed entry rather
      // than failing the whole list; other errors surface as the outer failure.
      database.buildRoomReference(roomId).results(
        deserializationStrategy = RoomUser.serializer(),
        ioDispatcher = ioDispatcher,
        // The child key of each entry is the member's user id.
        transformSuccess = { user, userId -> user.copy(id = UserId(userId ?: "")) },
        transformFailure = { error, userId -> error.toRoomMemberException(BoardId(roomId), userId?.let { UserId(it) }) },
      )
    }

  public suspend fun announceSocket(roomId: String) {
    withContext(ioDispatcher) {
      // Joins again every time the socket (re)connects.
      socketService.state.filter { it == SocketService.State.Connected }.collectLatest {
        socketService.emit(
          event = "joinRoom",
          payload = RoomPresencePayload(BoardId(roomId)),
          serializer = RoomPresencePayload.serializer(),
        )
      }
    }
  }

  public suspend fun announceDatabase(
    roomId: String,
    userId: String,
    update: RoomUserUpdate,
  ): Result<Unit> =
    withContext(ioDispatcher) {
      // Cancellation is rethrown; a timeout is reported as a failure.
      try {
        val reference = database.buildPresenceReference(
          roomId = roomId,
          userId = userId,
        )
        // The strategy for RoomUserUpdate is created on first use and reused from the shared map;
        // the cast is unchecked because the stored value is only known through its class key.
        @Suppress("UNCHECKED_CAST")
        val strategy = updatableClassSerializationStrategyMap.getOrPut(RoomUserUpdate::class) {
          UpdatableClassSerializationStrategy(RoomUserUpdate::class, serializer<RoomUserUpdate>())
        } as UpdatableClassSerializationStrategy<RoomUserUpdate>
        reference.setValue(strategy, update, true)
        Result.success(Unit)
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  /**
   * Emits once without waiting for a connected state, unlike announceSocket.
   */
  public suspend fun concealSocket(roomId: String) {
    withContext(ioDispatcher) {
      socketService.emit(
        event = "leaveRoom",
        payload = RoomPresencePayload(BoardId(roomId)),
        serializer = RoomPresencePayload.serializer(),
      )
    }
  }

  public suspend fun concealDatabase(
    roomId: String,
    userId: String,
  ): Result<Unit> =
    withContext(ioDispatcher) {
      // Cancellation is rethrown; a timeout is reported as a failure.
      try {
        // Removing the user's child drops that member from what observe emits for the room.
        database.buildPresenceReference(
          roomId = roomId,
          userId = userId,
        ).removeValue()
        Result.success(Unit)
      } catch (e: TimeoutCancellationException) {
        Result.failure(e)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        Result.failure(e)
      }
    }

  public companion object {
    private const val statusPath = "status"

    /**
     * Room entries sit under the fixed status node, and presence references add the user id one
     * level below.
     */
    private fun FirebaseDatabase.buildRoomReference(roomId: String): DatabaseReference =
      DatabaseReference(reference)
        .child(statusPath)
        .child(roomId)

    private fun FirebaseDatabase.buildPresenceReference(
      roomId: String,
      userId: String,
    ): DatabaseReference =
      buildRoomReference(roomId)
        .child(userId)
  }
}

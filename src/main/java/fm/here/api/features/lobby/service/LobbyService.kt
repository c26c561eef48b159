/*
 * Keeps a user's lobby of rooms: fetch, leave and delete go through the Retrofit service, while
 * createIfNeeded and update write per-user summary documents in Firestore at
 * memberships/{userId}/boards/{roomId}. Both Firestore methods build that same reference, reuse
 * one serialization strategy for RoomSummaryUpdate from a shared map, and run on ioDispatcher.
 * They turn timeouts and other errors into failed Results but rethrow any other cancellation so
 * that coroutine cancellation still propagates.
 */
package fm.here.api.features.lobby.service

import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.data.MemberRole
import fm.here.api.data.UpdatableField
import fm.here.api.features.lobby.data.LobbyException
import fm.here.api.features.lobby.data.RoomSummary
import fm.here.api.features.lobby.data.RoomSummaryUpdate
import fm.here.api.features.lobby.data.toLobbyException
import fm.here.api.features.room.data.Room
import fm.here.api.serializer.UpdatableClassSerializationStrategy
import fm.here.api.util.runRetrofitCatching
import fm.here.api.util.updatableClassSerializationStrategyMap
import fm.here.base.data.ResultOrError
import gitlive.firestore.CollectionReference
import gitlive.firestore.ServerTimestampBehavior
import java.util.concurrent.CancellationException
import fm.here.base.data.UserId
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.serializer

class LobbyService internal constructor(
    private val firestore: FirebaseFirestore,
    private val ioDispatcher: CoroutineDispatcher,
    private val retrofitLobbyService: RetrofitLobbyService,
) {
    /**
     * The user id is used only to build the error; a LobbyException passes through unchanged, and
     * any other failure is converted with this id and a null second argument.
     */
    suspend fun fetch(userId: String): ResultOrError<List<RoomSummary>, LobbyException> {
        return runRetrofitCatching { retrofitLobbyService.getRooms() }
            .fold(
                onSuccess = { ResultOrError.success(it.rooms) },
                onFailure = {
                    val error =
                        if (it is LobbyException) it else it.toLobbyException(UserId(userId), null)
                    ResultOrError.failure(error)
                }
            )
    }

    /** Creates the membership entry for the room if it does not exist yet and returns its summary. */
    suspend fun createIfNeeded(userId: String, roomId: String) = withContext(ioDispatcher) {
        try {
            val snapshotRef =
                CollectionReference(firestore.collection(COLLECTION_PATH))
                    .document(userId)
                    .collection(CHILD_PATH)
                    .document(roomId)

            // The document is read first, so an existing membership is returned as stored and is
            // never overwritten here.
            var snapshot = snapshotRef.get()
            if (!snapshot.exists) {
                // The strategy is built once per class and cached in the shared map; the cast
                // holds because the entry is keyed by RoomSummaryUpdate::class, and update shares
                // this cached entry.
                val strategy = updatableClassSerializationStrategyMap.getOrPut(RoomSummaryUpdate::class) {
                    UpdatableClassSerializationStrategy(RoomSummaryUpdate::class, serializer<RoomSummaryUpdate>())
                } as UpdatableClassSerializationStrategy<RoomSummaryUpdate>
                // A new membership starts with the MEMBER role and the current time as lastAccess.
                snapshotRef.set(
                    strategy,
                    RoomSummaryUpdate(
                        role = UpdatableField.update(MemberRole.MEMBER),
                        lastAccess = UpdatableField.update(Clock.System.now())
                    ),
                    true,
                    true
                )
                // The document is read again so the returned summary is the stored one, not the
                // local object that was written.
                snapshot = snapshotRef.get()
            }

            // With PREVIOUS, a server timestamp that is still pending reads as its previous value
            // rather than null.
            Result.success(
                snapshot.data(RoomSummary.serializer(), serverTimestampBehavior = ServerTimestampBehavior.PREVIOUS)
            )
        } catch (e: TimeoutCancellationException) {
            // Timeouts are reported as failures, other cancellations are propagated.
            Result.failure(e)
        } catch (cause: CancellationException) {
            throw cause
        } catch (exception: Throwable) {
            // Any other error, including serialization failures, is returned as a failure instead
            // of thrown.
            Result.failure(exception)
        }
    }

    /**
     * Copies the room's display fields and a fresh lastAccess into the user's summary document
     * without reading it first, and leaves the role out of the write.
     */
    suspend fun update(userId: String, room: Room) = withContext(ioDispatcher) {
        try {
            val snapshotRef =
                CollectionReference(firestore.collection(COLLECTION_PATH))
                    .document(userId)
                    .collection(CHILD_PATH)
                    .document(room.id.token)

            val strategy = updatableClassSerializationStrategyMap.getOrPut(RoomSummaryUpdate::class) {
                UpdatableClassSerializationStrategy(RoomSummaryUpdate::class, serializer<RoomSummaryUpdate>())
            } as UpdatableClassSerializationStrategy<RoomSummaryUpdate>
            snapshotRef.set(
                strategy,
                RoomSummaryUpdate(
                    lastAccess = UpdatableField.update(Clock.System.now()),
                    title = UpdatableField.update(room.title),
                    backgroundColor = UpdatableField.update(room.backgroundColor),
                    backgroundUrl = UpdatableField.update(room.backgroundUrl),
                    templateImageUrl = UpdatableField.update(room.templateImageUrl),
                    creatorId = UpdatableField.update(room.creatorId)
                ),
                true,
                true
            )

            // Success carries no data; callers only learn whether the write went through.
            Result.success(Unit)
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (cause: CancellationException) {
            throw cause
        } catch (exception: Throwable) {
            Result.failure(exception)
        }
    }

    /**
     * Unlike fetch, the result of runRetrofitCatching is returned as is, without conversion to
     * LobbyException.
     */
    suspend fun leave(roomId: String) = runRetrofitCatching {
        retrofitLobbyService.leave(roomId)
    }

    suspend fun delete(roomId: String) = runRetrofitCatching {
        retrofitLobbyService.delete(roomId)
    }

    /**
     * Path segments shared by both Firestore methods: memberships/{userId}/boards/{roomId}.
     */
    private companion object {
        const val COLLECTION_PATH = "memberships"
        const val CHILD_PATH = "boards"
    }
}

/*
 * Reads, watches, updates and resolves room documents in the Firestore "boards" collection.
 * observe streams snapshots, fetch reads once from the server, update writes a RoomUpdate, and
 * resolve turns an id or alias into a BoardId. Rooms read by observe and fetch get their id
 * overwritten with the requested BoardId. Those two and update convert any failure that is not
 * already a RoomException through toRoomException with the room id, while resolve returns a plain
 * Result. fetch and update run on the injected IO dispatcher.
 */
package fm.here.api.features.room.service

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.FirebaseFirestoreException.Code
import com.google.firebase.firestore.Source
import fm.here.api.data.BoardId
import fm.here.api.features.room.data.Room
import fm.here.api.features.room.data.RoomException
import fm.here.api.features.room.data.RoomUpdate
import fm.here.api.features.room.data.toRoomException
import fm.here.api.serializer.UpdatableClassSerializationStrategy
import fm.here.api.util.existsOnServer
import fm.here.api.util.result
import fm.here.api.util.results
import fm.here.api.util.updatableClassSerializationStrategyMap
import fm.here.base.data.ResultOrError
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching
import gitlive.firestore.CollectionReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

class FirebaseRoomService(private val firestore: FirebaseFirestore, private val ioDispatcher: CoroutineDispatcher) {

    companion object {
        private const val COLLECTION_PATH = "boards"
    }

    fun observe(roomId: BoardId): Flow<ResultOrError<Room, RoomException>> =
        runFlowCatching {
            // The document key is the id's token, and each emitted room is copied with id set to
            // roomId, so the id always matches the request.
            CollectionReference(firestore.collection(COLLECTION_PATH))
                    .document(roomId.token)
                    .results(Room.serializer(), ioDispatcher)
                    .map{ observation -> observation.map { it.copy(id = roomId) }}
        }.map { result ->
            result.fold(
                    onSuccess = { ResultOrError.success(it) },
                    onFailure = { if (it is RoomException) ResultOrError.failure(it) else ResultOrError.failure(it.toRoomException(roomId)) })
        }

    suspend fun fetch(roomId: BoardId): ResultOrError<Room, RoomException> = withContext(ioDispatcher) {
        runSuspendCatching {
            // Source.SERVER skips the local cache, so this read fails rather than returning cached
            // data when the server cannot be reached.
            CollectionReference(firestore.collection(COLLECTION_PATH))
                    .document(roomId.token)
                    .result(Room.serializer(), Source.SERVER)
                    .getOrThrow()
                    .copy(id = roomId)
        }.fold(
                onSuccess = { ResultOrError.success(it) },
                onFailure = { if (it is RoomException) ResultOrError.failure(it) else ResultOrError.failure(it.toRoomException(roomId)) })
    }

    suspend fun update(roomId: BoardId, update: RoomUpdate): ResultOrError<Unit, RoomException> = withContext(ioDispatcher) {
        runSuspendCatching {
            // One serialization strategy per updatable class, shared across calls
            @Suppress("UNCHECKED_CAST")
            val strategy = updatableClassSerializationStrategyMap.getOrPut(RoomUpdate::class) {
                // The map is keyed by class, so the strategy is built on the first update and
                // reused afterwards; both casts rely on the RoomUpdate entry always holding a
                // RoomUpdate strategy.
                UpdatableClassSerializationStrategy(RoomUpdate::class, serializer(RoomUpdate::class.java) as SerializationStrategy<RoomUpdate>)
            } as UpdatableClassSerializationStrategy<RoomUpdate>
            CollectionReference(firestore.collection(COLLECTION_PATH))
                    .document(roomId.token)
                    .set(strategy, update, true, true)
        }.fold(
                onSuccess = { ResultOrError.success(it) },
                onFailure = { if (it is RoomException) ResultOrError.failure(it) else ResultOrError.failure(it.toRoomException(roomId)) })
    }

    /**
     * Unlike the other methods, failures here are not converted to RoomException.
     */
    suspend fun resolve(roomIdOrAlias: String): Result<BoardId> =
        runSuspendCatching {
            val documentReference = CollectionReference(firestore.collection(COLLECTION_PATH)).document(roomIdOrAlias)
            // A null result means existence could not be checked, which becomes an UNAVAILABLE
            // error instead of a guess.
            documentReference.existsOnServer()
                    ?.let {
                        if (it) {
                            // The input is itself a document key, so it is returned unchanged.
                            BoardId(roomIdOrAlias)
                        } else {
                            // Otherwise the input is treated as an alias. For example, "abc" with
                            // no such document but stored as urlAlias on document "x1" resolves to
                            // BoardId("x1"), and no match raises NOT_FOUND.
                            CollectionReference(firestore.collection(COLLECTION_PATH))
                                    .where { "urlAlias" equalTo roomIdOrAlias }
                                    .limit(1)
                                    .get()
                                    .documents.singleOrNull()
                                    ?.let { BoardId(it.id) }
                                    ?: throw FirebaseFirestoreException("No room found with alias.", Code.NOT_FOUND)

                        }
                    } ?: throw FirebaseFirestoreException("Cannot check right now", Code.UNAVAILABLE)
        }

}

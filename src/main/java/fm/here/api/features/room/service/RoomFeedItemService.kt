/*
 * Reads and writes a room's feed items in Firestore, where each room is a document in the boards
 * collection and its items live in that document's feedItems subcollection. observe streams the
 * newest items, and add, update and deleteFeedItem write to the same path. uploadImage stores
 * pictures under a storage path built from the same names. Every call runs on the injected IO
 * dispatcher and hands back its outcome as a Result.
 */
package fm.here.api.features.room.service

import android.net.Uri
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import fm.here.api.data.BoardId
import fm.here.api.data.FeedItemId
import fm.here.api.data.ImageSize
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.UploadImageResult
import fm.here.api.features.room.data.FeedItem
import fm.here.api.features.room.data.FeedItemUpdate
import fm.here.api.features.room.data.toRoomFeedException
import fm.here.api.util.addUpdatable
import fm.here.api.util.results
import fm.here.api.util.setUpdatable
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching
import gitlive.firestore.CollectionReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class RoomFeedItemService(
    private val firestore: FirebaseFirestore,
    private val ioDispatcher: CoroutineDispatcher,
    private val storageService: FirebaseStorageService
) {

    /**
     * Items are sorted newest first by createdAt and capped at limit, so only the 50 most recent
     * are emitted. Each item is wrapped in its own Result inside the list, and its id is replaced
     * with one built from the path value the mapper receives. Listener errors are turned into room
     * feed exceptions tagged with this room's BoardId.
     */
    fun observe(roomId: String): Flow<Result<List<Result<FeedItem>>>> = runFlowCatching {
        firestore
            .collection(collectionPath)
            .let(::CollectionReference)
            .document(roomId)
            .collection(childPath)
            .orderBy(createdAtKey, Query.Direction.DESCENDING)
            .limit(limit)
            .results(
                FeedItem.serializer(),
                ioDispatcher,
                { feedItem, docPath -> feedItem.copy(id = FeedItemId(docPath)) },
                { error, location -> error.toRoomFeedException(BoardId(roomId)) }
            )
    }

    suspend fun uploadImage(roomId: String, uri: Uri): Result<UploadImageResult> = withContext(ioDispatcher) {
        // Images are stored under boards/<roomId>/feedItems
        storageService.uploadImage(uri, size = ImageSize.Large) {
            child(collectionPath).child(roomId).child(childPath)
        }
    }

    /**
     * Firestore generates the new document's id here, so calling add twice with the same update
     * creates two items.
     */
    suspend fun add(roomId: String, update: FeedItemUpdate): Result<Unit> = withContext(ioDispatcher) {
        runSuspendCatching {
            firestore
                .collection(collectionPath)
                .let(::CollectionReference)
                .document(roomId)
                .collection(childPath)
                .addUpdatable(update)
        }
    }

    /**
     * Targets a caller-chosen document id, unlike add; how fields are written is left to
     * setUpdatable.
     */
    suspend fun update(roomId: String, feedItemId: String, feedItemUpdate: FeedItemUpdate): Result<Unit> =
        withContext(ioDispatcher) {
            runSuspendCatching {
                firestore
                    .collection(collectionPath)
                    .let(::CollectionReference)
                    .document(roomId)
                    .collection(childPath)
                    .document(feedItemId)
                    .setUpdatable(feedItemUpdate)
            }
        }

    /**
     * In Firestore, deleting a document that is already gone still succeeds.
     */
    suspend fun deleteFeedItem(roomId: String, feedItemId: String): Result<Unit> = withContext(ioDispatcher) {
        runSuspendCatching {
            firestore
                .collection(collectionPath)
                .let(::CollectionReference)
                .document(roomId)
                .collection(childPath)
                .document(feedItemId)
                .delete()
        }
    }

    companion object {
        private const val collectionPath = "boards"
        private const val childPath = "feedItems"
        private const val createdAtKey = "createdAt"
        /**
         * Page size for observe; items older than the newest 50 are not emitted.
         */
        private const val limit = 50
    }
}

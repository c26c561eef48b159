/*
 * Reads and writes the elements of a board, kept as documents under boards/<board token>/elements
 * in Firestore, and uploads a board's media files to Firebase Storage under the same board path.
 * Firestore calls are wrapped in gitlive CollectionReference or DocumentReference objects, and the
 * reads and writes run on the injected I/O dispatcher. Delete, update and create share one
 * pattern. Each runs its write in a try block, turns a caught error into a BoardElementException
 * inside a ResultOrError failure, and rethrows ordinary coroutine cancellation so the caller's
 * scope still stops. The upload methods only pick the storage folder and hand the work to
 * FirebaseStorageService.
 */
package fm.here.api.features.board

import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.data.BoardElementId
import fm.here.api.data.BoardId
import fm.here.api.data.ImageSize
import fm.here.api.data.Url
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.UploadImageResult
import fm.here.api.features.board.data.BoardElement
import fm.here.api.features.board.data.BoardElementException
import fm.here.api.features.board.data.BoardElementUpdate
import fm.here.api.features.board.data.toBoardElementException
import fm.here.api.util.addUpdatable
import fm.here.api.util.results
import fm.here.api.util.setUpdatable
import fm.here.base.data.ResultOrError
import fm.here.base.util.runFlowCatching
import gitlive.firestore.CollectionReference
import gitlive.firestore.DocumentReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class BoardElementService(
    private val firestore: FirebaseFirestore,
    private val firebaseStorageService: FirebaseStorageService,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Each element document becomes its own Result, so one document that fails to decode shows up
     * as a failure entry while the rest of the list still arrives. Decoded elements take their id
     * from the document id. Decode errors carry the board id and, when the document id is known,
     * the element id.
     */
    fun observe(boardId: BoardId): Flow<Result<List<Result<BoardElement>>>> = runFlowCatching {
        CollectionReference(firestore.collection(COLLECTION_PATH)).document(boardId.token)
            .collection(CHILD_PATH)
            .results(
                BoardElement.serializer(),
                ioDispatcher,
                { element, documentId -> element.copy(id = BoardElementId(documentId)) },
                { error, documentId -> error.toBoardElementException(boardId, documentId?.let { BoardElementId(it) }) },
            )
    }

    suspend fun delete(
        boardId: BoardId,
        elementId: BoardElementId,
    ): ResultOrError<Unit, BoardElementException> = withContext(ioDispatcher) {
        // Timeouts are reported as failures, any other cancellation is rethrown.
        val error = try {
            CollectionReference(firestore.collection(COLLECTION_PATH))
                .document(boardId.token)
                .collection(CHILD_PATH)
                .document(elementId.token)
                .delete()
            null
        } catch (e: TimeoutCancellationException) {
            e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e
        }

        if (error == null) {
            ResultOrError.success(Unit)
        } else {
            // An error that already is a BoardElementException passes through unchanged; any other
            // throwable is converted with the board and element ids attached.
            ResultOrError.failure(error as? BoardElementException ?: error.toBoardElementException(boardId, elementId))
        }
    }

    /**
     * Uses the same error handling as delete, but writes the given changes to the existing element
     * document named by elementId.
     */
    suspend fun update(
        boardId: BoardId,
        elementId: BoardElementId,
        update: BoardElementUpdate,
    ): ResultOrError<Unit, BoardElementException> = withContext(ioDispatcher) {
        val error = try {
            CollectionReference(firestore.collection(COLLECTION_PATH))
                .document(boardId.token)
                .collection(CHILD_PATH)
                .document(elementId.token)
                .setUpdatable(update)
            null
        } catch (e: TimeoutCancellationException) {
            e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e
        }

        if (error == null) {
            ResultOrError.success(Unit)
        } else {
            ResultOrError.failure(error as? BoardElementException ?: error.toBoardElementException(boardId, elementId))
        }
    }

    /**
     * Firestore picks the new document's id and this method does not return it; callers get only
     * success or failure and must read the board again to see the new element.
     */
    suspend fun create(
        boardId: BoardId,
        element: BoardElementUpdate,
    ): ResultOrError<Unit, BoardElementException> = withContext(ioDispatcher) {
        val error = try {
            DocumentReference(firestore.collection(COLLECTION_PATH).document(boardId.token))
                .collection(CHILD_PATH)
                .addUpdatable(element)
            null
        } catch (e: TimeoutCancellationException) {
            e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e
        }

        if (error == null) {
            ResultOrError.success(Unit)
        } else {
            // No element id exists yet, so the error is built with null in its place.
            ResultOrError.failure(error as? BoardElementException ?: error.toBoardElementException(boardId, null))
        }
    }

    /**
     * Photos go to the board's images folder and are uploaded at ImageSize.Large.
     */
    suspend fun uploadPhoto(boardId: BoardId, data: Uri): Result<UploadImageResult> = firebaseStorageService.uploadImage(
        data,
        size = ImageSize.Large,
    ) { child(COLLECTION_PATH).child(boardId.token).child("images") }

    suspend fun uploadVideo(boardId: BoardId, data: Uri): Result<Url> = firebaseStorageService.upload(
        data,
    ) { child(COLLECTION_PATH).child(boardId.token).child("videos") }

    /**
     * The thumbnail is uploaded from a bitmap under the name "thumbnail", into the same videos
     * folder that uploadVideo uses.
     */
    suspend fun uploadVideoThumbnail(boardId: BoardId, bitmap: Bitmap): Result<UploadImageResult> = firebaseStorageService.uploadImage(
        bitmap,
        "thumbnail",
    ) { child(COLLECTION_PATH).child(boardId.token).child("videos") }

    /**
     * The board collection name also serves as the top-level storage folder for every upload in
     * this class.
     */
    companion object {
        private const val COLLECTION_PATH = "boards"
        private const val CHILD_PATH = "elements"
    }
}

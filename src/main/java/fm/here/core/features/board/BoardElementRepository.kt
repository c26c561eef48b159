/*
 * Wraps the board element service for one user, turning board-level geometry and state into
 * service create and update requests, and exposing each board's elements as a shared state flow.
 * Reads go through observe, which caches one flow per board id; every write runs inside
 * withContext on the repository's own coroutine context and stamps the request with the
 * constructor's userId. Most writes log a failure through the companion's tagged logger and return
 * Unit, while a few hand a result back so the caller can react. No call order is required between
 * methods, since none of them reads or changes shared state except the observe cache.
 */
package fm.here.core.features.board

import android.content.Context
import android.net.Uri

import androidx.compose.ui.graphics.Color

import fm.here.api.data.UpdatableField
import fm.here.api.features.board.BoardElementService
import fm.here.api.features.board.data.BoardElementException
import fm.here.api.features.board.data.BoardElementUpdate
import fm.here.base.data.Angle
import fm.here.base.data.ResultOrError
import fm.here.base.data.ResultWithError
import fm.here.base.data.UserId
import fm.here.base.data.fold
import fm.here.base.data.onFailure
import fm.here.core.data.BoardId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.height
import fm.here.core.data.width
import fm.here.core.data.RoomElementId
import fm.here.core.data.Url
import fm.here.core.data.toApi
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.BoardElementError
import fm.here.core.features.board.data.Line
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import fm.here.core.features.board.data.toApi
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.core.features.room.data.toFloats
import fm.here.core.util.getStateFlow

import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import timber.log.Timber

import fm.here.api.features.board.data.BoardElement as ApiBoardElement

class BoardElementRepository(
    private val clock: Clock,
    internal val context: Context,
    private val coroutineScope: CoroutineScope,
    internal val boardElementService: BoardElementService,
    internal val userId: UserId
) {
    /**
     * Cache of element flows keyed by board, handed to getStateFlow as its receiver so repeated
     * observe calls for the same board can reuse an entry instead of opening a new service
     * subscription each time.
     */
    private val elementStateFlows =
        mutableMapOf<BoardId, StateFlow<ResultWithError<PersistentList<BoardElement>, BoardElementError>>>()

    /**
     * Builds the flow lazily: the lambda that opens the service subscription is passed to
     * getStateFlow together with the scope and timeout, and the raw service flow is wrapped in
     * BoardElementRepositoryObserveFlow along with the board's token before being stored.
     */
    fun observe(boardId: BoardId): StateFlow<ResultWithError<PersistentList<BoardElement>, BoardElementError>> {
        // Five seconds, passed straight through to getStateFlow.
        val connectTimeoutMillis = 5000L
        return elementStateFlows.getStateFlow(
            coroutineScope,
            boardId,
            connectTimeoutMillis,
        ) {
            boardElementService.observe(boardId.toApi())
                .let { BoardElementRepositoryObserveFlow(it, boardId.token) }
        }
    }

    /**
     * A failed delete is only logged; the caller gets Unit either way and cannot tell the element
     * was not removed.
     */
    suspend fun delete(boardId: BoardId, elementId: RoomElementId): Unit =
        withContext(coroutineScope.coroutineContext) {
            boardElementService.delete(boardId.toApi(), elementId.toApi())
                .onFailure {
                    log.e("Failed to delete: ${it.message}")
                }
        }

    /**
     * Runs the decor creation on the repository's context; boundsForSize turns an element size
     * into the rectangle it should occupy, letting the caller decide placement. Arguments are
     * passed to createDecorElementBlock in a different order than this signature, so keep the two
     * in step when changing either.
     */
    suspend fun createDecorElement(
        boardId: BoardId,
        url: String,
        size: Long,
        zIndex: Int,
        boundsForSize: (BpSize) -> BpRect
    ): ResultOrError<Unit, Unit> =
        withContext(coroutineScope.coroutineContext) {
            createDecorElementBlock(
                boundsForSize,
                size,
                boardId,
                url,
                zIndex
            )
        }

    /**
     * Same shape as createDecorElement, but the content comes from a GiphyResource instead of a
     * URL and byte size.
     */
    suspend fun createGiphyElement(
        boardId: BoardId,
        resource: GiphyResource,
        zIndex: Int,
        boundsForSize: (BpSize) -> BpRect
    ): ResultOrError<Unit, Unit> =
        withContext(coroutineScope.coroutineContext) {
            createGiphyElementBlock(
                resource,
                boundsForSize,
                boardId,
                zIndex
            )
        }


    /**
     * Creates an IMAGE element of the Remix image type that points back at baseElement by id,
     * placed exactly at bounds. Unlike the Uri-based creators, bounds is already final here, so no
     * size-to-rect callback is needed.
     */
    suspend fun createRemixElement(
        boardId: BoardId,
        baseElement: BoardElement,
        imageUrl: Url,
        bounds: BpRect,
        zIndex: Int
    ): ResultOrError<Unit, Unit> {
        return withContext(coroutineScope.coroutineContext) {
            boardElementService.create(
                boardId.toApi(),
                BoardElementUpdate(
                    createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    createdBy = UpdatableField.update(userId),
                    type = UpdatableField.update(ApiBoardElement.Type.IMAGE),
                    size = UpdatableField.update(
                        listOf(
                            bounds.width.value,
                            bounds.height.value
                        )
                    ),
                    imageUrl = UpdatableField.update(imageUrl.toApi()),
                    origin = UpdatableField.update(BpOffset(bounds.left, bounds.top).toFloats()),
                    zIndex = UpdatableField.update(zIndex),
                    imageType = UpdatableField.update(ApiBoardElement.ImageType.Remix),
                    baseElementId = UpdatableField.update(baseElement.id.toApi()),
                ),
            )
                .fold(
                    { ResultOrError.success(Unit) },
                    { error ->
                        log.e("Failed to createRemixElement: ${error.message}")
                        // fold collapses the service result to success or failure with Unit on
                        // both sides, so the error detail survives only in the log line above.
                        ResultOrError.failure(Unit)
                    },
                )
        }
    }

    /**
     * Delegates to createImageElementBlock with arguments in the same order as this signature;
     * photo is a content Uri, which is why the repository keeps an Android Context.
     */
    suspend fun createImageElement(
        boardId: BoardId,
        photo: Uri,
        boundsForSize: (BpSize) -> BpRect,
        zIndex: Int
    ): ResultOrError<Unit, Unit> {
        return withContext(coroutineScope.coroutineContext) {
            createImageElementBlock(
                boardId,
                photo,
                boundsForSize,
                zIndex
            )
        }
    }

    /**
     * Mirror of createImageElement for a video Uri, delegating to createVideoElementBlock.
     */
    suspend fun createVideoElement(
        boardId: BoardId,
        video: Uri,
        boundsForSize: (BpSize) -> BpRect,
        zIndex: Int
    ): ResultOrError<Unit, Unit> {
        return withContext(coroutineScope.coroutineContext) {
            createVideoElementBlock(
                boardId,
                video,
                boundsForSize,
                zIndex
            )
        }
    }

    /**
     * Creates an ARTBOARD element with a white background at the given origin and size; a failure
     * is logged and swallowed, so callers see Unit whatever happens.
     */
    suspend fun createArtboard(
        origin: BpOffset,
        size: BpSize,
        zIndex: Int,
        boardId: BoardId
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.create(
            boardId.toApi(),
            BoardElementUpdate(
                createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                createdBy = UpdatableField.update(userId),
                type = UpdatableField.update(ApiBoardElement.Type.ARTBOARD),
                size = UpdatableField.update(size.toFloats()),
                origin = UpdatableField.update(origin.toFloats()),
                zIndex = UpdatableField.update(zIndex),
                backgroundColor = UpdatableField.update(Color.White.toApi()),
            ),
        ).onFailure { error ->
            log.e("Failed to createArtboard: ${error.message}")
        }
    }

    /**
     * Creates a MEDIA_PLAYER element that starts UNSTARTED with the YOUTUBE media type and this
     * user as changedBy. The result of create is logged on failure and then returned unchanged, so
     * callers can still react to the BoardElementException.
     */
    suspend fun createMediaPlayer(
        origin: BpOffset,
        size: BpSize,
        zIndex: Int,
        boardId: BoardId
    ): ResultOrError<Unit, BoardElementException> {
        return withContext(coroutineScope.coroutineContext) {
            boardElementService.create(
                boardId.toApi(),
                BoardElementUpdate(
                    createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    createdBy = UpdatableField.update(userId),
                    type = UpdatableField.update(ApiBoardElement.Type.MEDIA_PLAYER),
                    size = UpdatableField.update(size.toFloats()),
                    origin = UpdatableField.update(origin.toFloats()),
                    zIndex = UpdatableField.update(zIndex),
                    changedBy = UpdatableField.update(userId),
                    playerState = UpdatableField.update(BoardElement.PlayerState.UNSTARTED.toApi()),
                    mediaType = UpdatableField.update(BoardElement.MediaType.YOUTUBE.toApi()),
                    timestamp = UpdatableField.update(clock.now().epochSeconds.toDouble()),
                ),
            ).onFailure { error ->
                log.e("Failed to createMediaPlayer: ${error.message}")
            }
        }
    }

    /**
     * Creates a SCREENSHARE element carrying only geometry and z-order; a failure is only logged.
     */
    suspend fun createScreenshareElement(
        origin: BpOffset,
        size: BpSize,
        zIndex: Int,
        boardId: BoardId
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.create(
            boardId.toApi(),
            BoardElementUpdate(
                createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                createdBy = UpdatableField.update(userId),
                type = UpdatableField.update(ApiBoardElement.Type.SCREENSHARE),
                size = UpdatableField.update(size.toFloats()),
                origin = UpdatableField.update(origin.toFloats()),
                zIndex = UpdatableField.update(zIndex)
            ),
        ).onFailure { error ->
            log.e("Failed to createScreenshareElement: ${error.message}")
        }
    }


    /**
     * Only the camera element's id is read; clipType is converted to its API form and sent
     * together with the updatedAt and updatedBy stamp.
     */
    suspend fun updateClipType(
        element: BoardElement.Camera,
        clipType: BoardElement.ClipType,
        boardId: BoardId
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.update(
            boardId.toApi(),
            element.id.toApi(),
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                clipType = UpdatableField.update(clipType.toApi())
            )
        ).onFailure { error ->
            log.e("Failed to updateClipType: ${error.message}")
        }
    }

    /**
     * Sends only isAudioOn plus the update stamp for the camera element; a failure is logged and
     * the caller gets Unit.
     */
    suspend fun updateAudioOn(
        element: BoardElement.Camera,
        audioOn: Boolean,
        boardId: BoardId
    ): Unit =
        withContext(coroutineScope.coroutineContext) {
            boardElementService.update(
                boardId.toApi(),
                element.id.toApi(),
                BoardElementUpdate(
                    updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    updatedBy = UpdatableField.update(userId),
                    isAudioOn = UpdatableField.update(audioOn)
                )
            ).onFailure { error ->
                log.e("Failed to updateAudioOn: ${error.message}")
            }
        }

    /**
     * Same as updateAudioOn but for isVideoOn.
     */
    suspend fun updateVideoOn(
        element: BoardElement.Camera,
        videoOn: Boolean,
        boardId: BoardId
    ): Unit =
        withContext(coroutineScope.coroutineContext) {
            boardElementService.update(
                boardId.toApi(),
                element.id.toApi(),
                BoardElementUpdate(
                    updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    updatedBy = UpdatableField.update(userId),
                    isVideoOn = UpdatableField.update(videoOn)
                )
            ).onFailure { error ->
                log.e("Failed to updateVideoOn: ${error.message}")
            }
        }


    /**
     * Origin, size and rotation are sent in one update so that a move, resize or rotate of the
     * element reaches the service as a single request.
     */
    suspend fun updateElementTransform(
        boardId: BoardId,
        elementId: RoomElementId,
        rect: BpRect,
        angle: Angle
    ): Unit = withContext(coroutineScope.coroutineContext) {
        // The rect is split into its top-left corner and its width and height; a rect with left 5,
        // top 8, width 40, height 30 sends origin from (5, 8) and size from (40, 30), with the
        // angle in degrees.
        val positionAndSize =
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                origin = UpdatableField.update(BpOffset(rect.left, rect.top).toFloats()),
                size = UpdatableField.update(BpSize(rect.width, rect.height).toFloats()),
                rotationDegrees = UpdatableField.update(angle.degrees)
            )

        boardElementService.update(
            boardId.toApi(),
            elementId.toApi(),
            positionAndSize,
        ).onFailure { error ->
            log.e("Failed to updateElementTransform: ${error.message}")
        }
    }

    /**
     * Changes only the element's zIndex; callers that reorder several elements must call this once
     * per element.
     */
    suspend fun updateZIndex(elementId: RoomElementId, zIndex: Int, boardId: BoardId): Unit =
        withContext(coroutineScope.coroutineContext) {
            boardElementService.update(
                boardId.toApi(),
                elementId.toApi(),
                BoardElementUpdate(
                    updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    updatedBy = UpdatableField.update(userId),
                    zIndex = UpdatableField.update(zIndex)
                ),
            ).onFailure { error ->
                log.e("Failed to updateZIndex: ${error.message}")
            }
        }

    /**
     * Sends only the isLocked flag plus the update stamp; a failure is logged and not reported to
     * the caller.
     */
    suspend fun updateIsLocked(
        boardId: BoardId,
        elementId: RoomElementId,
        isLocked: Boolean,
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.update(
            boardId.toApi(),
            elementId.toApi(),
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                isLocked = UpdatableField.update(isLocked)
            ),
        ).onFailure { error ->
            log.e("Failed to updateIsLocked: ${error.message}")
        }
    }

    /**
     * Sends only the isMirrored flag plus the update stamp; note the parameter order differs from
     * updateIsLocked.
     */
    suspend fun updateIsMirrored(
        elementId: RoomElementId,
        isMirrored: Boolean,
        boardId: BoardId,
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.update(
            boardId.toApi(),
            elementId.toApi(),
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                isMirrored = UpdatableField.update(isMirrored)
            )
        ).onFailure { error ->
            log.e("Failed to updateIsMirrored: ${error.message}")
        }
    }

    /**
     * Sends the whole line map in one update, not a delta of changed lines.
     */
    suspend fun updateArtboardLines(
        elementId: RoomElementId,
        lines: Map<Int, Line>,
        boardId: BoardId
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.update(
            boardId.toApi(),
            elementId.toApi(),
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                lines = UpdatableField.update(
                    lines.map { (key, value) ->
                        key.toString() to value.toApi()
                    }.toMap()
                )
            ),
        ).onFailure { error ->
            log.e("Failed to updateArtboardLines: ${error.message}")
        }
    }

    /**
     * Copies player state, media time, timestamp and changedBy from the given data as-is, so the
     * caller decides which user is recorded as the changer. The service result is dropped without
     * logging and the caller always gets Unit.
     */
    suspend fun updateMediaPlayerState(
        boardId: BoardId,
        elementId: RoomElementId,
        roomMediaPlayerUpdatableData: RoomMediaPlayerUpdatableData,
    ): Unit = withContext(coroutineScope.coroutineContext) {
        boardElementService.update(
            boardId.toApi(),
            elementId.toApi(),
            BoardElementUpdate(
                updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                updatedBy = UpdatableField.update(userId),
                playerState = UpdatableField.update(roomMediaPlayerUpdatableData.playerState.toApi()),
                currentMediaTime = UpdatableField.update(roomMediaPlayerUpdatableData.currentMediaTime),
                timestamp = UpdatableField.update(roomMediaPlayerUpdatableData.timestamp),
                changedBy = UpdatableField.update(roomMediaPlayerUpdatableData.changedBy)
            )
        )
    }

    /**
     * Switches the player to a new video: state set to PLAYING, media time reset to 0, this user
     * recorded as changedBy, and the timestamp taken from the clock in whole seconds. The service
     * result is returned without logging, leaving error handling to the caller.
     */
    suspend fun setMediaPlayerVideo(
        boardId: BoardId,
        elementId: RoomElementId,
        videoTitle: String,
        videoId: String,
        mediaType: BoardElement.MediaType,
    ): ResultOrError<Unit, BoardElementException> =
        withContext(coroutineScope.coroutineContext) {
            boardElementService.update(
                boardId.toApi(),
                elementId.toApi(),
                BoardElementUpdate(
                    updatedAt = UpdatableField.update(Instant.DISTANT_FUTURE),
                    updatedBy = UpdatableField.update(userId),
                    playerState = UpdatableField.update(BoardElement.PlayerState.PLAYING.toApi()),
                    currentMediaTime = UpdatableField.update(0f),
                    changedBy = UpdatableField.update(userId),
                    videoId = UpdatableField.update(videoId),
                    title = UpdatableField.update(videoTitle),
                    mediaType = UpdatableField.update(mediaType.toApi()),
                    timestamp = UpdatableField.update(clock.now().epochSeconds.toDouble())
                )
            )
        }

    /**
     * Holds the tagged logger shared by all methods of this repository.
     */
    companion object {
        /**
         * A getter rather than a stored value, because Timber.tag sets the tag only for the next
         * log call; reading log each time re-applies the tag before every message.
         */
        internal val log: Timber.Tree get() = Timber.tag("BoardElementRepo")
    }
}

/*
 * Adds image, video and decor elements to a board. Each public block first finds a pixel size for
 * its content: the uploaded photo, the video's first frame, or a given square side. The caller's
 * boundsForSize turns that size into a rectangle, and create builds one BoardElementUpdate from
 * it, with the block's lambda adding the kind's fields. Every error path goes through failed, so
 * callers only see success or failure(Unit), and the cause goes to the log.
 */
package fm.here.core.features.board

import android.media.MediaMetadataRetriever
import android.net.Uri
import fm.here.api.data.UpdatableField
import fm.here.api.features.board.data.BoardElement
import fm.here.api.features.board.data.BoardElementUpdate
import fm.here.base.data.ResultOrError
import fm.here.core.data.BoardId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.height
import fm.here.core.data.toApi
import fm.here.core.data.width
import fm.here.core.features.room.data.toFloats
import kotlinx.datetime.Instant

// The create blocks the repository's createImageElement, createVideoElement and createDecorElement
// run: upload what needs uploading, then add the element at the bounds the caller picks for its
// size. Failures are logged and reduced to failure(Unit), as for GIFs.

internal suspend fun BoardElementRepository.createImageElementBlock(
    boardId: BoardId,
    photo: Uri,
    boundsForSize: (BpSize) -> BpRect,
    zIndex: Int,
): ResultOrError<Unit, Unit> {
    // The upload result gives both the pixel size used below and the URL stored on the element; a
    // failed upload returns before anything is created.
    val upload = boardElementService.uploadPhoto(boardId.toApi(), photo)
        .getOrElse { return failed("createImageElement", it) }
    val bounds = boundsForSize(BpSize(upload.width.bp, upload.height.bp))
    return create(boardId, bounds, zIndex, "createImageElement") {
        copy(
            type = UpdatableField.update(BoardElement.Type.IMAGE),
            imageType = UpdatableField.update(BoardElement.ImageType.Image),
            imageUrl = UpdatableField.update(upload.url),
        )
    }
}

internal suspend fun BoardElementRepository.createVideoElementBlock(
    boardId: BoardId,
    video: Uri,
    boundsForSize: (BpSize) -> BpRect,
    zIndex: Int,
): ResultOrError<Unit, Unit> {
    // The first frame gives the size and the thumbnail.
    val frame = runCatching {
        // The retriever is released in the finally block even when setDataSource or the frame read
        // throws. A null frame becomes an IllegalStateException through checkNotNull, and
        // runCatching turns either case into a return through failed.
        MediaMetadataRetriever().run {
            try {
                setDataSource(context, video)
                checkNotNull(frameAtTime)
            } finally {
                release()
            }
        }
    }.getOrElse { return failed("createVideoElement", it) }
    // The steps run in order: thumbnail, then video, then create. A failure at any step returns at
    // once, so the later steps don't run.
    val thumbnail = boardElementService.uploadVideoThumbnail(boardId.toApi(), frame)
        .getOrElse { return failed("createVideoElement", it) }
    val url = boardElementService.uploadVideo(boardId.toApi(), video)
        .getOrElse { return failed("createVideoElement", it) }
    // The bounds follow the bitmap's pixel size: a 1280 by 720 frame passes BpSize(1280.bp,
    // 720.bp) to boundsForSize.
    val bounds = boundsForSize(BpSize(frame.width.bp, frame.height.bp))
    return create(boardId, bounds, zIndex, "createVideoElement") {
        copy(
            type = UpdatableField.update(BoardElement.Type.VIDEO),
            mp4Url = UpdatableField.update(url),
            thumbnail = UpdatableField.update(thumbnail.url),
        )
    }
}

/**
 * size is cut to Int and used for both sides, so 300 gives BpSize(300.bp, 300.bp); url is wrapped
 * as an API Url and nothing is uploaded.
 */
internal suspend fun BoardElementRepository.createDecorElementBlock(
    boundsForSize: (BpSize) -> BpRect,
    size: Long,
    boardId: BoardId,
    url: String,
    zIndex: Int,
): ResultOrError<Unit, Unit> {
    // Decor images are square.
    val bounds = boundsForSize(BpSize(size.toInt().bp, size.toInt().bp))
    return create(boardId, bounds, zIndex, "createDecorElement") {
        copy(
            type = UpdatableField.update(BoardElement.Type.IMAGE),
            imageType = UpdatableField.update(BoardElement.ImageType.Image),
            imageUrl = UpdatableField.update(fm.here.api.data.Url(url)),
        )
    }
}

private suspend fun BoardElementRepository.create(
    boardId: BoardId,
    bounds: BpRect,
    zIndex: Int,
    action: String,
    kind: BoardElementUpdate.() -> BoardElementUpdate,
): ResultOrError<Unit, Unit> {
    // The placement comes from bounds: bounds from (10, 20) to (110, 70) send origin (10, 20) and
    // size (100, 50). kind runs last and adds its type and URL fields on top.
    val update = BoardElementUpdate(
        createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
        createdBy = UpdatableField.update(userId),
        origin = UpdatableField.update(BpOffset(bounds.left, bounds.top).toFloats()),
        size = UpdatableField.update(BpSize(bounds.width, bounds.height).toFloats()),
        zIndex = UpdatableField.update(zIndex),
    ).kind()
    val result = boardElementService.create(boardId.toApi(), update)
    // Only the result's error is checked: a non-null error is logged under action, and otherwise
    // the call reports success.
    return result.error?.let { failed(action, it) } ?: ResultOrError.success(Unit)
}

/**
 * Logs action and the error's message through the repository's log, then drops the Throwable, so
 * callers learn nothing more than failure(Unit).
 */
private fun failed(action: String, error: Throwable): ResultOrError<Unit, Unit> {
    BoardElementRepository.log.e("Failed to $action: ${error.message}")
    return ResultOrError.failure(Unit)
}

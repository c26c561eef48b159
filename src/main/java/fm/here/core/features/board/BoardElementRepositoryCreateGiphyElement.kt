/*
 * Builds an image board element from a Giphy resource and asks the board element service to create
 * it on the given board. Only Text resources have their URLs routed through the image proxy. The
 * caller's boundsForSize turns the resource's width and height into a rectangle, which sets the
 * element's origin and size. Any service error is logged and reduced to failure(Unit), so callers
 * learn only whether creation worked.
 */
package fm.here.core.features.board

import fm.here.api.data.UpdatableField
import fm.here.api.features.board.data.BoardElement
import fm.here.api.features.board.data.BoardElementUpdate
import fm.here.base.data.ResultOrError
import fm.here.core.data.BoardId
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.minus
import fm.here.core.data.toApi
import fm.here.core.data.withImageProxy
import fm.here.core.features.giphy.data.GiphyResource
import fm.here.core.features.room.data.toFloats
import kotlinx.datetime.Instant

internal suspend fun BoardElementRepository.createGiphyElementBlock(giphyResource: GiphyResource, boundsForSize: (BpSize) -> BpRect, boardId: BoardId, zIndex: Int): ResultOrError<Unit, Unit> {
    // Text resources go through withImageProxy before the API conversion, and every other kind
    // keeps its URL as it is.
    val url = when (giphyResource) {
        is GiphyResource.Text -> giphyResource.url.withImageProxy()
        else -> giphyResource.url
    }.toApi()
    // webpUrl may be null, and a null value later becomes an ignored field rather than an update.
    val webpUrl = giphyResource.webpUrl?.let {
        when (giphyResource) {
            is GiphyResource.Text -> it.withImageProxy()
            else -> it
        }.toApi()
    }
    // The caller decides where the element goes. For example, a 200x100 resource is passed as
    // BpSize(Bp(200), Bp(100)).
    val bounds = boundsForSize.invoke(BpSize(Bp(giphyResource.width), Bp(giphyResource.height)))
    // Emoji and Sticker both map to Sticker, and Unknown falls back to Gif.
    val imageType = when (giphyResource) {
        is GiphyResource.Emoji,
        is GiphyResource.Sticker -> BoardElement.ImageType.Sticker
        is GiphyResource.Gif -> BoardElement.ImageType.Gif
        is GiphyResource.Text -> BoardElement.ImageType.Text
        is GiphyResource.Unknown -> BoardElement.ImageType.Gif
    }
    // Size is derived from the bounds, so left 10, right 210, top 5 and bottom 105 give [200,
    // 100]. Optional URLs use ignore() when absent, so those fields are left unset.
    val boardElementUpdate = BoardElementUpdate(
        createdAt = UpdatableField.update(Instant.DISTANT_FUTURE),
        createdBy = UpdatableField.update(userId),
        type = UpdatableField.update(BoardElement.Type.IMAGE),
        origin = UpdatableField.update(BpOffset(bounds.left, bounds.top).toFloats()),
        size = UpdatableField.update(listOf((bounds.right - bounds.left).value, (bounds.bottom - bounds.top).value)),
        zIndex = UpdatableField.update(zIndex),
        imageType = UpdatableField.update(imageType),
        imageUrl = UpdatableField.update(url),
        webpUrl = webpUrl?.let { UpdatableField.update(it) } ?: UpdatableField.ignore(),
        mp4Url = giphyResource.mp4Url?.let { UpdatableField.update(it.toApi()) } ?: UpdatableField.ignore()
    )

    return boardElementService.create(boardId.toApi(), boardElementUpdate)
        .let { resultOrError ->
            resultOrError.error
                ?.let {
                    // Only the message is logged. The error object itself is dropped, and the
                    // caller receives failure(Unit).
                    BoardElementRepository.log.e("Failed to createGiphyElement: ${it.message}")
                    ResultOrError.failure(Unit)
                } ?: ResultOrError.success(resultOrError.result!!)
        }
}

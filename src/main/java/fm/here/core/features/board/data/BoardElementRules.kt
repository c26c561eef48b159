package fm.here.core.features.board.data

import fm.here.core.data.toUri
import fm.here.media.downloader.Downloadable

/**
 * A locked element can only be moved, resized or rotated by the room's owner or a host.
 */
fun isTransformable(element: BoardElement, isOwnerOrHost: Boolean): Boolean =
    !element.isLocked || isOwnerOrHost

/**
 * The spawn point can only be touched by the room's owner or a host; every other element can be.
 */
fun isInteractable(element: BoardElement, isOwnerOrHost: Boolean): Boolean =
    isOwnerOrHost || element !is BoardElement.Spawn

/**
 * Cameras and screenshares belong to a call and the spawn point to the room, so none of them can
 * be deleted from the board.
 */
fun BoardElement.isDeletable(): Boolean =
    this !is BoardElement.Camera && this !is BoardElement.Screenshare && this !is BoardElement.Spawn

/**
 * Only images and videos with a url can be saved to the device.
 */
fun BoardElement.isSavable(): Boolean = when (this) {
    is BoardElement.Image -> url != null
    is BoardElement.Video -> videoUrl != null
    else -> false
}

/**
 * The file is named after the creator and the element id, and saved in a folder named after the
 * room. Elements that can't be saved give null.
 */
fun BoardElement.toDownloadable(roomTitle: String, createdByUserName: String): Downloadable? {
    val name = "${createdByUserName}_${id.token}"
    return when (this) {
        is BoardElement.Image -> url?.toUri()?.let { uri ->
            when (imageType) {
                BoardElement.ImageType.Gif -> Downloadable.Gif(name = name, uri = uri, folderName = roomTitle)
                else -> Downloadable.Image(name = name, uri = uri, folderName = roomTitle)
            }
        }
        is BoardElement.Video -> videoUrl?.toUri()?.let { uri ->
            Downloadable.Video(name = name, uri = uri, folderName = roomTitle)
        }
        else -> null
    }
}

/*
 * Turns API feed items into core FeedItem variants chosen by their type, and describes image items
 * as downloads. Each branch copies the shared id, room, creator, time and reactions, then adds its
 * own content fields. Stickers and GIFs become images whose address is read from url rather than
 * imageUrl.
 */
package fm.here.core.features.room.data

import fm.here.core.data.MessageStyle
import fm.here.core.data.toCore
import fm.here.core.data.toUri
import fm.here.media.downloader.Downloadable
import fm.here.api.features.room.data.FeedItem as AbFeedItem
import fm.here.api.features.room.data.FeedItem.FeedItemType as AbFeedItemType

internal fun AbFeedItem.toCore(): FeedItem {
    // These are converted once and shadow the receiver's fields, so every branch below passes the
    // core ids.
    val id = id.toCore()
    val roomId = roomId.toCore()

    // A missing type falls to Unknown, so untagged items still map.
    return when (type ?: AbFeedItemType.Unknown) {
        AbFeedItemType.Text -> FeedItem.Text(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),

            text = text,

            style = MessageStyle(
                background = messageColor?.toCore(),
                content = fontColor?.toCore(),
                fontFamily = fontFamily,
                fontSize = fontSize?.toCore(),
            ),
        )
        AbFeedItemType.Image -> FeedItem.Image(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),

            url = imageUrl?.toCore(),
        )
        // Both reuse the image variant but take their address from url, not imageUrl.
        AbFeedItemType.Sticker, AbFeedItemType.Gif -> FeedItem.Image(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),

            url = url?.toCore(),
        )
        AbFeedItemType.System -> FeedItem.System(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),

            text = text,
            icon = icon,

            deletedId = deletedId?.toCore(),
        )
        // A null text becomes an empty string here, unlike in Text and System.
        AbFeedItemType.OutsideReaction -> FeedItem.OutsideReaction(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),

            text = text ?: "",
        )
        AbFeedItemType.Unknown -> FeedItem.Unknown(
            id = id,
            roomId = roomId,
            creatorId = creatorId,
            createdAt = createdAt,
            reactions = reactions.toCore(),
        )
    }
}

/**
 * Only images whose url converts to a Uri yield a download. For sentBy "ana" and createdAt at
 * epoch second 42 the name is "ana_42". A null createdAt uses the id token instead, and the folder
 * falls back to "Rooms".
 */
fun FeedItem.toDownloadable(sentBy: String, roomName: String?): Downloadable? =
    if (this is FeedItem.Image) {
        url?.toUri()?.let { uri ->
            Downloadable.Image(
                name = "${sentBy}_${createdAt?.epochSeconds?.toString() ?: id.token}",
                uri = uri,
                folderName = roomName ?: "Rooms",
            )
        }
    } else {
        null
    }

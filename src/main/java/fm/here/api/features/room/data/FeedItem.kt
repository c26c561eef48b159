/*
 * Models one entry of a room's feed as it is read from and written to the wire with
 * kotlinx.serialization. The wire keys creator, emojiReactions and deletedElementId map onto
 * differently named properties. Custom serializers convert user ids, timestamps, colors, font
 * sizes, URLs and the entry type. The transient id and roomId stay at their EMPTY defaults after
 * decoding until a caller sets them, for example through copy.
 */
package fm.here.api.features.room.data

import fm.here.api.data.BoardId
import fm.here.api.data.Color
import fm.here.api.data.FeedItemId
import fm.here.api.data.FontSize
import fm.here.api.data.Reaction
import fm.here.api.data.Url
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.FeedItemIdSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * As a data class, its equals, hashCode and copy include the transient id and roomId, though
 * neither reaches the serialized form.
 */
@Serializable
data class FeedItem(
    // local-only fields, left out of the serialized form
    @Transient
    val id: FeedItemId = FeedItemId.EMPTY,
    @Transient
    val roomId: BoardId = BoardId.EMPTY,

    val type: FeedItemType?,

    @SerialName("creator")
    @Serializable(UserIdSerializer::class)
    val creatorId: UserId?,

    val icon: String?,
    val text: String?,

    @Serializable(InstantSerializer::class)
    val createdAt: Instant?,

    @SerialName("emojiReactions")
    val reactions: List<Reaction>?,

    @SerialName("deletedElementId")
    @Serializable(FeedItemIdSerializer::class)
    val deletedId: FeedItemId?,

    @Serializable(ColorSerializer::class)
    val fontColor: Color?,

    val fontFamily: String?,
    @Serializable(FontSizeSerializer::class)
    val fontSize: FontSize?,

    @Serializable(ColorSerializer::class)
    val messageColor: Color?,

    @Serializable(UrlSerializer::class)
    val imageUrl: Url?,
    val storagePath: String?,

    @Serializable(UrlSerializer::class)
    val url: Url?
) {
    @Serializable(FeedItemType.Serializer::class)
    enum class FeedItemType {
        System, Text, Image, Sticker, Gif, OutsideReaction,
        Unknown;

        /**
         * The class annotation above points here, so every FeedItemType value is handled by the
         * shared enum serializer, given Unknown as its second argument.
         */
        object Serializer : EnumSerialNameSerializer<FeedItemType>(FeedItemType::class, FeedItemType.Unknown)
    }
}

/*
 * Describes a partial update to a feed item, where every property is an UpdatableField that
 * defaults to ignore unless a caller or the decoder supplies it. Nullable type arguments such as
 * Color? allow a field to be set to null explicitly. The file-level serializer list lets
 * kotlinx.serialization encode UpdatableField, Instant, UserId, Color, FontSize and Url without
 * per-property annotations.
 */
@file:UseSerializers(
    UpdatableFieldSerializer::class,
    InstantSerializer::class,
    UserIdSerializer::class,
    ColorSerializer::class,
    FontSizeSerializer::class,
    UrlSerializer::class,
)

package fm.here.api.features.room.data

import fm.here.api.data.Color
import fm.here.api.data.FontSize
import fm.here.api.data.Reaction
import fm.here.api.data.UpdatableField
import fm.here.api.data.Url
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UpdatableFieldSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * The imageUrl default reads url, so url must stay declared before imageUrl; swapping them would
 * not compile.
 */
@Serializable
data class FeedItemUpdate(
    val createdAt: UpdatableField<Instant> = UpdatableField.ignore(),
    @SerialName("creator")
    val creatorId: UpdatableField<UserId> = UpdatableField.ignore(),
    val type: UpdatableField<FeedItem.FeedItemType> = UpdatableField.ignore(),

    @SerialName("emojiReactions")
    val reactions: UpdatableField<List<Reaction>?> = UpdatableField.ignore(),
    val text: UpdatableField<String> = UpdatableField.ignore(),
    val fontColor: UpdatableField<Color?> = UpdatableField.ignore(),
    val fontFamily: UpdatableField<String> = UpdatableField.ignore(),
    val fontSize: UpdatableField<FontSize?> = UpdatableField.ignore(),
    val messageColor: UpdatableField<Color?> = UpdatableField.ignore(),
    val url: UpdatableField<Url> = UpdatableField.ignore(),

    // Falls back to url when not given
    val imageUrl: UpdatableField<Url> = url,
) {
    /**
     * The empty companion exists so extension functions can be declared on
     * FeedItemUpdate.Companion.
     */
    companion object
}

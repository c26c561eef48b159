package fm.here.api.data

import fm.here.api.features.emojis.data.EmoteType
import fm.here.api.features.emojis.data.StickerPackId
import fm.here.api.serializer.EmojiSerializer
import fm.here.api.serializer.StickerPackIdSerializer
import fm.here.api.serializer.UrlSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any key still decodes. The sticker pack id is
 * read and written under the key "stickerPack", not under its property name.
 */
@Serializable
public data class ReactionOption(
    /**
     * the emoji used as a reaction option. Optional.
     */
    @Serializable(with = EmojiSerializer::class)
    public val emoji: Emoji? = null,
    /**
     * The url of the sticker used as a reaction option. Optional.
     */
    @Serializable(with = UrlSerializer::class)
    public val url: Url? = null,
    /**
     * The type of sticker or emoji used when using [ReactionOption]
     */
    public val type: EmoteType? = null,

    /**
     * The sticker pack id this reaction belongs to, in the case of it being a sticker.
     * Optional.
     */
    @SerialName("stickerPack")
    @Serializable(with = StickerPackIdSerializer::class)
    public val stickerPackId: StickerPackId? = null,
)

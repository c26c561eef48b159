/*
 * Serializable record for a custom reaction whose url, type and stickerPackId encode under the
 * keys custom, emoteType and pack, with pack nullable.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uses the same serial name as MessageReactionAddedEmoji.
 */
@Serializable
@SerialName("Add Reaction")
data class MessageReactionAddedEmote(
    val chatType: String,
    @SerialName("custom")
    val url: String,
    @SerialName("emoteType")
    val type: String,
    @SerialName("pack")
    val stickerPackId: String?,
)

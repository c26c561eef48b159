package fm.here.api.features.discord.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Discord webhook message; the text goes out as the "content" key.
 */
@Serializable
data class DiscordMessageContent(
    @SerialName("content")
    val discordMessage: String,
)

package fm.here.design.components.chat

/**
 * Media that a message's link opens in place, by its embed [url].
 */
sealed interface Embed {
    val url: String

    data class YouTubeEmbed(override val url: String) : Embed

    data class TikTokEmbed(override val url: String) : Embed
}

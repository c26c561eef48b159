/*
 * Parcelable preview of a shared link, with text, image and favicon URLs, plus an optional embed
 * that is YouTube, TikTok or unknown.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable
import fm.here.core.data.Url
import kotlinx.parcelize.Parcelize

@Parcelize
data class LinkSummary(
    val title: String?,
    val description: String?,
    val imageUrl: Url?,
    val favicon: Url?,
    val embed: Embed?
) : Parcelable {
    /**
     * Being sealed, a when over Embed must cover all three cases.
     */
    sealed interface Embed : Parcelable {
        @Parcelize
        data object UnknownEmbed : Embed
        @Parcelize
        data class YouTubeEmbed(val url: Url) : Embed
        @Parcelize
        data class TikTokEmbed(val url: Url) : Embed
    }
}

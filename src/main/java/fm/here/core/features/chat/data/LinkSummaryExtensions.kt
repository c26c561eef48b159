/*
 * Converts an API link preview into the core LinkSummary; imageUrl, favicon and embed go through
 * toCore only when present, so missing ones stay null.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.toCore
import fm.here.api.features.chat.data.LinkSummary as ApiLinkSummary

public fun ApiLinkSummary.toCore(): LinkSummary = LinkSummary(
    title = title,
    description = description,
    imageUrl = imageUrl?.toCore(),
    favicon = favicon?.toCore(),
    embed = embed?.toCore(),
)

public fun ApiLinkSummary.Embed.toCore(): LinkSummary.Embed {
    // A url that toCore cannot convert gives UnknownEmbed, just as an Unknown type does.
    val url = url.toCore() ?: return LinkSummary.Embed.UnknownEmbed
    return when (type) {
        ApiLinkSummary.Embed.Type.YouTube -> LinkSummary.Embed.YouTubeEmbed(url = url)
        ApiLinkSummary.Embed.Type.TikTok -> LinkSummary.Embed.TikTokEmbed(url = url)
        ApiLinkSummary.Embed.Type.Unknown -> LinkSummary.Embed.UnknownEmbed
    }
}

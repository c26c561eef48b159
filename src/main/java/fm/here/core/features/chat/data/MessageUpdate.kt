/*
 * Applies a partial edit to a chat message. Every non-null field of MessageUpdate replaces the
 * matching content field, and every null field keeps the original value. The public update copies
 * the ChatMessage and swaps in content from the private per-type update, which rebuilds the same
 * content kind, so an edit never changes the kind. The url field feeds several kinds: the url of
 * Text, Gif and Sticker, videoUrl of Video and audioUrl of VoiceNote. Style is merged field by
 * field through the infix MessageStyle update.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.Url

internal data class MessageUpdate(
    val message: String? = null,
    val text: String? = null,
    val style: MessageStyle? = null,
    val linkSummary: LinkSummary? = null,
    val imageUrl: Url? = null,
    val storagePath: Url? = null,
    val url: Url? = null,
    val reactions: List<Reaction>? = null,
) {

    /**
     * Invite content is returned as it is, so reactions in the update don't reach it. System is
     * the only kind that reads text.
     */
    private fun update(original: MessageContent): MessageContent = when (original) {
        is MessageContent.Text -> MessageContent.Text(
            message = message ?: original.message,
            style = style.update(original.style),
            linkSummary = linkSummary ?: original.linkSummary,
            url = url ?: original.url,
            reactions = reactions ?: original.reactions
        )

        is MessageContent.Gif -> MessageContent.Gif(
            url = url ?: original.url,
            reactions = reactions ?: original.reactions
        )
        is MessageContent.Sticker -> MessageContent.Sticker(
            url = url ?: original.url,
            reactions = reactions ?: original.reactions
        )
        is MessageContent.Image -> MessageContent.Image(
            imageUrl = imageUrl ?: original.imageUrl,
            reactions = reactions ?: original.reactions
        )
        is MessageContent.Video -> MessageContent.Video(
            videoUrl = url ?: original.videoUrl,
            reactions = reactions ?: original.reactions
        )
        is MessageContent.VoiceNote -> MessageContent.VoiceNote(
            audioUrl = url ?: original.audioUrl,
            reactions = reactions ?: original.reactions
        )
        is MessageContent.Invite -> original
        is MessageContent.Unknown -> MessageContent.Unknown(reactions ?: original.reactions)
        is MessageContent.System -> MessageContent.System(text ?: original.text, reactions ?: original.reactions)
    }

    fun update(original: ChatMessage): ChatMessage = original.copy(
        content = update(original.content)
    )
}

/**
 * When both styles exist, they are merged field by field and the receiver wins. Otherwise the
 * non-null one is returned, or null if both are null. For example, a receiver fontSize of null
 * with an original of 14 gives 14.
 */
internal infix fun MessageStyle?.update(original: MessageStyle?): MessageStyle? {
    return if (this != null && original != null) {
        MessageStyle(
            background = background ?: original.background,
            content = content ?: original.content,
            fontSize = fontSize ?: original.fontSize,
            fontFamily = fontFamily ?: original.fontFamily
        )
    } else this ?: original
}

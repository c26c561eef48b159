package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatMessageType
import fm.here.api.features.chat.data.ChatMessageUpdatableData
import fm.here.core.data.BoardId
import fm.here.core.data.MessageStyle
import fm.here.core.data.toCore
import fm.here.core.data.toUri
import fm.here.media.downloader.Downloadable

/**
 * A message typed Image that lacks imageUrl still comes out as a ChatMessage, with Unknown content
 * that keeps its reactions.
 */
fun fm.here.api.features.chat.data.ChatMessage.toCore(): ChatMessage {
    val content = toCoreContent(data, metadata.type)
    return ChatMessage(
        id = metadata.id.toCore(),
        userId = metadata.userId,
        createdAt = metadata.createdAt,
        updatedAt = metadata.updatedAt,
        content = content ?: MessageContent.Unknown(data.reactions.toCore())
    )
}

// Returns null for an unknown type or when a required URL is missing.
private fun toCoreContent(
    data: ChatMessageUpdatableData,
    type: ChatMessageType?
): MessageContent? {
    // Each `?: return null` below exits toCoreContent itself, not just the branch, so toCore then
    // uses the Unknown fallback.
    return when (type) {
        null -> null
        ChatMessageType.Unknown -> null
        // Text never fails: a null message becomes an empty string, and each style field may be
        // null on its own.
        ChatMessageType.Text -> MessageContent.Text(
            message = data.message ?: "",
            style = MessageStyle(
                background = data.messageColor?.toCore(),
                content = data.fontColor?.toCore(),
                fontFamily = data.fontFamily,
                fontSize = data.fontSize?.toCore()
            ),
            linkSummary = data.linkSummary?.toCore(),
            url = data.url?.toCore(),
            reactions = data.reactions.toCore()
        )
        ChatMessageType.Image -> MessageContent.Image(
            imageUrl = data.imageUrl?.toCore() ?: return null,
            reactions = data.reactions.toCore()
        )
        // Video, VoiceNote, Sticker and Gif all read the shared url field; only Image reads
        // imageUrl.
        ChatMessageType.Video -> MessageContent.Video(
            videoUrl = data.url?.toCore() ?: return null,
            reactions = data.reactions.toCore()
        )
        ChatMessageType.VoiceNote -> MessageContent.VoiceNote(
            audioUrl = data.url?.toCore() ?: return null,
            style = MessageStyle(
                background = data.messageColor?.toCore(),
                content = data.fontColor?.toCore(),
                fontFamily = data.fontFamily,
                fontSize = data.fontSize?.toCore()
            ),
            reactions = data.reactions.toCore()
        )
        ChatMessageType.Sticker -> MessageContent.Sticker(
            url = data.url?.toCore() ?: return null,
            reactions = data.reactions.toCore()
        )
        ChatMessageType.Gif -> MessageContent.Gif(
            url = data.url?.toCore() ?: return null,
            reactions = data.reactions.toCore()
        )
        // The room id is carried in the message text; a null message still yields an Invite
        // instead of Unknown.
        ChatMessageType.Invite -> MessageContent.Invite(
            roomId = BoardId(data.message ?: ""),
            reactions = data.reactions.toCore()
        )
        ChatMessageType.System -> MessageContent.System(
            text = data.message ?: "",
            reactions = data.reactions.toCore()
        )
    }
}

/**
 * Names files as sender, underscore, creation time in epoch seconds (sentBy "u1" at 1700000000
 * gives "u1_1700000000"), grouped in a folder named by chatTitle. Two media messages from one
 * sender in the same second get the same name. Stickers are exported as Downloadable.Gif. Text,
 * Invite, System and Unknown content return null.
 */
fun ChatMessage.toDownloadable(sentBy: String, chatTitle: String): Downloadable? {
    return when (val content = content) {
        is MessageContent.Image -> Downloadable.Image(
            name = sentBy + "_" + createdAt.epochSeconds,
            uri = content.imageUrl.toUri(),
            folderName = chatTitle
        )
        is MessageContent.Video -> Downloadable.Video(
            name = sentBy + "_" + createdAt.epochSeconds,
            uri = content.videoUrl.toUri(),
            folderName = chatTitle
        )
        is MessageContent.VoiceNote -> Downloadable.VoiceNote(
            name = sentBy + "_" + createdAt.epochSeconds,
            uri = content.audioUrl.toUri(),
            folderName = chatTitle
        )
        is MessageContent.Gif -> Downloadable.Gif(
            name = sentBy + "_" + createdAt.epochSeconds,
            uri = content.url.toUri(),
            folderName = chatTitle
        )
        is MessageContent.Sticker -> Downloadable.Gif(
            name = sentBy + "_" + createdAt.epochSeconds,
            uri = content.url.toUri(),
            folderName = chatTitle
        )
        else -> null
    }
}

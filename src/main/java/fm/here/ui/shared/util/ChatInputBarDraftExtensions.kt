/*
 * Converts a chat input draft into in-progress pending messages, and summarizes pending messages
 * for analytics. Each attachment becomes one message with a fresh id, in attachment order,
 * followed by a single text message when the typed text is not blank. The list helpers then reduce
 * the messages to a set of analytics types and a total voice-note duration.
 */
package fm.here.ui.shared.util

import fm.here.core.analytics.Analytics
import fm.here.core.data.MessageStyle
import fm.here.core.data.Url
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.design.components.chat.ChatInputBarDraft
import kotlin.time.Duration
import kotlinx.collections.immutable.PersistentList

fun ChatInputBarDraft.toPendingMessages(
    style: MessageStyle,
): PersistentList<PendingMessage> {
    val messages = mutableListOf<PendingMessage>()
    for (attachment in attachments) {
        // The when has no else, so each attachment kind needs its own branch; only voice notes
        // take the style and duration.
        messages += when (attachment) {
            is ChatInputBarDraft.Attachment.Gif -> PendingMessage.Sendable(
                id = PendingMessageId.new(),
                content = MessageContent.Gif(url = Url(attachment.url)),
                state = MessageState.InProgress,
            )
            is ChatInputBarDraft.Attachment.Image -> PendingMessage.LocalImage(
                id = PendingMessageId.new(),
                sourceUrl = attachment.attachmentUrl,
                state = MessageState.InProgress,
            )
            is ChatInputBarDraft.Attachment.Video -> PendingMessage.LocalVideo(
                id = PendingMessageId.new(),
                sourceUrl = attachment.attachmentUrl,
                state = MessageState.InProgress,
            )
            is ChatInputBarDraft.Attachment.VoiceNote -> PendingMessage.LocalVoiceNote(
                id = PendingMessageId.new(),
                style = style,
                sourceUrl = attachment.attachmentUrl,
                duration = attachment.duration,
                state = MessageState.InProgress,
            )
        }
    }
    // Text always follows the attachments; whitespace-only text adds nothing, so a draft with no
    // attachments and blank text yields an empty list.
    if (message.isNotBlank()) {
        messages += PendingMessage.Sendable(
            id = PendingMessageId.new(),
            content = MessageContent.Text(
                message = message,
                style = style,
            ),
            state = MessageState.InProgress,
        )
    }
    return messages.toImmutableList()
}

/**
 * Duplicates collapse: two images and a text give IMAGE and TEXT once each.
 */
fun List<PendingMessage>.toAnalyticsChatMessageTypes(): Set<Analytics.ChatMessageType> =
    map { it.toAnalyticsChatMessageTypes() }.toSet()

/**
 * Only voice notes have a duration; 3 s and 5 s sum to 8 s, and with no voice note the result is
 * null rather than zero.
 */
fun List<PendingMessage>.toAnalyticsMediaDuration(): Duration? =
    mapNotNull { it.toAnalyticsMediaDuration() }
        .reduceOrNull { acc, duration -> acc + duration }

private fun PendingMessage.toAnalyticsChatMessageTypes(): Analytics.ChatMessageType =
    when {
        this is PendingMessage.LocalImage -> Analytics.ChatMessageType.IMAGE
        this is PendingMessage.LocalVideo -> Analytics.ChatMessageType.VIDEO
        this is PendingMessage.LocalVoiceNote -> Analytics.ChatMessageType.VOICE_NOTE
        // Sendable GIF, image and sticker content all report as GIF; any other sendable content
        // falls through to TEXT.
        this is PendingMessage.Sendable && (
            content is MessageContent.Gif ||
            content is MessageContent.Image ||
            content is MessageContent.Sticker
        ) -> Analytics.ChatMessageType.GIF
        else -> Analytics.ChatMessageType.TEXT
    }

private fun PendingMessage.toAnalyticsMediaDuration(): Duration? =
    (this as? PendingMessage.LocalVoiceNote)?.duration

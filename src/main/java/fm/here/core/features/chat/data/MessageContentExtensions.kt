/*
 * Builds the SendMessageRequest for outgoing chat content. Each Sendable variant yields one
 * request tagged with its ChatMessageType, always carrying the converted pending message id and
 * the optional chat and user targets, and passes only the fields that variant owns.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatMessageType
import fm.here.api.features.chat.data.SendMessageRequest
import fm.here.base.data.UserId
import fm.here.core.data.toApi

/**
 * chatId and userId default to null; a null userId stays null while a present string is wrapped as
 * UserId, so a request may carry a chat id, a user id, both or neither.
 */
public fun MessageContent.Sendable.toRequest(
    pendingMessageId: PendingMessageId,
    chatId: ChatId? = null,
    userId: String? = null,
): SendMessageRequest {
    // This when has no else branch, so a new Sendable subtype needs its own request here. Only
    // Text and VoiceNote send style fields. Image fills imageUrl, while VoiceNote, Sticker, Gif
    // and Video fill url.
    return when (this) {
        is MessageContent.Text -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Text,
            message = message,
            fontColor = style?.content?.toApi(),
            fontSize = style?.fontSize?.toApi(),
            fontFamily = style?.fontFamily,
            messageColor = style?.background?.toApi(),
        )
        is MessageContent.VoiceNote -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.VoiceNote,
            fontColor = style?.content?.toApi(),
            fontSize = style?.fontSize?.toApi(),
            fontFamily = style?.fontFamily,
            messageColor = style?.background?.toApi(),
            url = audioUrl.toApi(),
        )
        is MessageContent.Sticker -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Sticker,
            url = url.toApi(),
        )
        is MessageContent.Gif -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Gif,
            url = url.toApi(),
        )
        is MessageContent.Image -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Image,
            imageUrl = imageUrl.toApi(),
        )
        is MessageContent.Video -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Video,
            url = videoUrl.toApi(),
        )
        // The invited room's id travels in the text field.
        is MessageContent.Invite -> SendMessageRequest(
            chatId = chatId?.toApi(),
            userId = userId?.let(::UserId),
            pendingMessageId = pendingMessageId.toApi(),
            type = ChatMessageType.Invite,
            message = roomId.token,
        )
    }
}

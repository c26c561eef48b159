/*
 * Describes the payload for sending a chat message, serialized with kotlinx.serialization. Chat
 * and user IDs, colors, font size and URLs each go through their own custom serializer, and two
 * fields use other wire names: userId is written as "uid" and pendingMessageId as "messageId".
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Color
import fm.here.api.data.FontSize
import fm.here.api.data.Url
import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.ColorSerializer
import fm.here.api.serializer.FontSizeSerializer
import fm.here.api.serializer.PendingMessageIdSerializer
import fm.here.api.serializer.UrlSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only pendingMessageId and type lack defaults, so callers must supply them and decoding fails
 * without them; every other field defaults to null.
 */
@Serializable
data class SendMessageRequest(
    @Serializable(with = ChatIdSerializer::class)
    val chatId: ChatId? = null,
    @Serializable(with = UserIdSerializer::class)
    @SerialName("uid")
    val userId: UserId? = null,
    @Serializable(with = PendingMessageIdSerializer::class)
    @SerialName("messageId")
    val pendingMessageId: PendingMessageId,
    val type: ChatMessageType,
    val message: String? = null,
    @Serializable(with = ColorSerializer::class)
    val fontColor: Color? = null,
    @Serializable(with = FontSizeSerializer::class)
    val fontSize: FontSize? = null,
    val fontFamily: String? = null,
    @Serializable(with = ColorSerializer::class)
    val messageColor: Color? = null,
    @Serializable(with = UrlSerializer::class)
    val imageUrl: Url? = null,
    @Serializable(with = UrlSerializer::class)
    val url: Url? = null,
)

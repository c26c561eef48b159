/*
 * Describes one group chat as a kotlinx.serialization model that is decoded from and encoded to
 * JSON-style payloads.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.ImageData
import fm.here.api.features.chat.data.ChatId
import fm.here.api.features.chat.data.ChatMessage
import fm.here.api.features.chat.data.MessageId
import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Timestamps are carried as ISO-8601 strings, and the last read message is keyed
 * "lastReadMessageId". The nullable fields default to null, so they may be absent when decoding,
 * while id, createdAt and updatedAt must be present.
 */
@Serializable
data class GroupChatSummary(
    @Serializable(with = ChatIdSerializer::class) val id: ChatId,
    val title: String? = null,
    @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val updatedAt: Instant,
    val messages: List<ChatMessage>? = null,
    val background: ImageData? = null,
    @Serializable(with = MessageIdSerializer::class) @SerialName("lastReadMessageId") val lastReadMessage: MessageId? = null
)

/*
 * Reads and writes a chat message as a single JSON object that holds both its metadata and its
 * updatable data. Decoding pulls the whole object once and reads each part from that same element.
 * A failure in the data part still yields a message whose metadata is kept, with its type set to
 * Unknown. Encoding writes each part to its own object and merges the keys into one. Both
 * directions only work with the Json format.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.GroupId
import fm.here.api.serializer.GroupIdSerializer
import fm.here.api.serializer.MessageIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import timber.log.Timber

@Serializable(with = ChatMessage.Serializer::class)
data class ChatMessage(
    val metadata: ChatMessageMetadata,
    val data: ChatMessageUpdatableData,
) {
    @Serializable
    data class ChatMessageMetadata(
        @SerialName("messageId")
        @Serializable(with = MessageIdSerializer::class)
        val id: MessageId,
        @Serializable(with = UserIdSerializer::class)
        val userId: UserId? = null,
        val type: ChatMessageType?,
        @Serializable(with = InstantIso8601Serializer::class)
        val createdAt: Instant,
        @Serializable(with = InstantIso8601Serializer::class)
        val updatedAt: Instant,
        @Serializable(with = GroupIdSerializer::class)
        val groupId: GroupId? = null,
        val groupName: String? = null,
    )

    // Metadata and data share one flat JSON object on the wire
    object Serializer : KSerializer<ChatMessage> {
        /**
         * Describes two nested elements even though the wire form is flat; this descriptor does
         * not drive encoding, which goes through JSON elements directly.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("fm.here.api.features.chat.data.ChatMessage") {
            element("metadata", ChatMessageMetadata.serializer().descriptor)
            element("data", ChatMessageUpdatableData.serializer().descriptor)
        }

        override fun deserialize(decoder: Decoder): ChatMessage {
            // Any non-Json format fails here with IllegalStateException.
            check(decoder is JsonDecoder)
            val chatMessageJson = decoder.decodeJsonElement()

            // Each part is read from the full object, so each sees the other part's keys too. A
            // metadata failure is not caught and ends decoding of the whole message.
            val metadata = decoder
                .json
                .decodeFromJsonElement(ChatMessageMetadata.serializer(), chatMessageJson)
            // Falls back to an Unknown type and empty data, so an unreadable payload does not drop
            // a message whose id and timestamps did decode.
            val data = try {
                decoder
                    .json
                    .decodeFromJsonElement(ChatMessageUpdatableData.serializer(), chatMessageJson)
            } catch (e: Exception) {
                log.w(e, "Failed to parse chat message")
                log.e("Failed to parse chat message " + e.message)
                return ChatMessage(
                    metadata.copy(type = ChatMessageType.Unknown),
                    ChatMessageUpdatableData(),
                )
            }

            return ChatMessage(
                metadata = metadata,
                data = data,
            )
        }

        override fun serialize(encoder: Encoder, value: ChatMessage) {
            check(encoder is JsonEncoder)

            val metadata = encoder
                .json
                .encodeToJsonElement(ChatMessageMetadata.serializer(), value.metadata)

            val data = encoder
                .json
                .encodeToJsonElement(ChatMessageUpdatableData.serializer(), value.data)

            // Data keys go in first and metadata keys after, so on a shared key the metadata value
            // overwrites the data value.
            val merged: JsonElement = buildJsonObject {
                // Throws ClassCastException if either part does not encode to a JSON object.
                for ((key, value) in (data as JsonObject).entries) {
                    put(key, value)
                }
                for ((key, value) in (metadata as JsonObject).entries) {
                    put(key, value)
                }
            }

            encoder.encodeJsonElement(merged)
        }

        /**
         * A getter, so each log call builds a new tagged tree.
         */
        private val log get() = Timber.tag("ChatMessageSerializer")
    }
}

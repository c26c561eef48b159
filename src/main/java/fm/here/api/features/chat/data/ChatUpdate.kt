/*
 * Decodes chat update events from JSON into one of four ChatUpdate variants. Serializer reads the
 * object's "type" field as a Type, then hands the whole object to the matching variant's generated
 * serializer, so each variant's fields sit beside "type" at the top level.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.ChatIdSerializer
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

sealed interface ChatUpdate {
    /**
     * The JSON may omit lastReadMessageId, unreadCount and isSilent; they then default to null, 0
     * and false.
     */
    @Serializable
    data class NewMessage(
        val chat: SentMessageChatSummary,
        @Serializable(with = ChatMessage.Serializer::class)
        val message: ChatMessage,
        @SerialName("lastReadMessageId")
        @Serializable(with = MessageIdSerializer::class)
        val lastReadMessage: MessageId? = null,
        val unreadCount: Int = 0,
        val isSilent: Boolean = false
    ) : ChatUpdate

    @Serializable
    data class Delete(
        @Serializable(with = ChatIdSerializer::class)
        val chatId: ChatId,
        @Serializable(with = MessageIdSerializer::class)
        val messageId: MessageId,
        val unreadCount: Int = 0
    ) : ChatUpdate

    /**
     * The payload's "message" key is decoded into update as ChatMessageUpdatableData, not as a
     * full ChatMessage.
     */
    @Serializable
    data class Update(
        @Serializable(with = ChatIdSerializer::class)
        val chatId: ChatId,
        @Serializable(with = MessageIdSerializer::class)
        val messageId: MessageId,
        @SerialName("message")
        val update: ChatMessageUpdatableData
    ) : ChatUpdate

    /**
     * Holds the raw "type" string, or "Unknown" when the key is absent, so unsupported updates
     * can be skipped instead of failing.
     */
    @Serializable
    data class Unknown(
        val type: String = "Unknown"
    ) : ChatUpdate

    @Serializable(with = Type.Serializer::class)
    enum class Type {
        MessageSend,
        MessageUpdate,
        MessageDelete,
        Unknown;

        /**
         * Passes Unknown to the base serializer along with the enum class.
         */
        internal object Serializer : EnumSerialNameSerializer<Type>(Type::class, Unknown)
    }

    object Serializer : JsonContentPolymorphicSerializer<ChatUpdate>(ChatUpdate::class) {
        override fun selectDeserializer(element: JsonElement): DeserializationStrategy<ChatUpdate> {
            // A missing "type" key is replaced by the string "Unknown" before decoding, and
            // jsonObject throws if the element is not a JSON object.
            val type = Json.decodeFromJsonElement(Type.serializer(), element.jsonObject.getOrDefault("type", JsonPrimitive("Unknown")))

            // The when covers every Type constant with no else branch, so adding a constant means
            // adding a branch here.
            return when (type) {
                Type.MessageSend -> NewMessage.serializer()
                Type.MessageUpdate -> Update.serializer()
                Type.MessageDelete -> Delete.serializer()
                Type.Unknown -> Unknown.serializer()
            }
        }
    }
}

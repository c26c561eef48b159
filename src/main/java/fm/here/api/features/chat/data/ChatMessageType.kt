/*
 * Lists chat message kinds, encoded and decoded by the nested Serializer.
 */
package fm.here.api.features.chat.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(ChatMessageType.Serializer::class)
enum class ChatMessageType {
    Text, Image, Sticker, Gif, Invite, System, Video, VoiceNote, Unknown;

    /**
     * Passes the shared enum serializer this enum's class and its Unknown entry.
     */
    object Serializer : EnumSerialNameSerializer<ChatMessageType>(ChatMessageType::class, Unknown)
}

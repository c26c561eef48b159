/*
 * Decodes room presence JSON messages into a sealed type, picking the concrete class from each
 * object's "type" field. The Serializer decodes that field through the Type enum and maps each
 * enum value to its data class; a missing field is read as "Unknown".
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

sealed interface RoomPresenceUpdate {
    object Serializer : JsonContentPolymorphicSerializer<RoomPresenceUpdate>(
        baseClass = RoomPresenceUpdate::class,
    ) {
        override fun selectDeserializer(element: JsonElement): DeserializationStrategy<RoomPresenceUpdate> {
            // The element must be a JSON object, otherwise jsonObject throws; with no "type" key
            // the value falls back to "Unknown".
            val type = element.jsonObject.getOrDefault("type", JsonPrimitive("Unknown"))
            val decodedType = Json.decodeFromJsonElement(Type.serializer(), type)
            // This when is exhaustive over Type, so a new enum entry needs a branch here.
            return when (decodedType) {
                Type.PresenceChange -> PresenceChange.serializer()
                Type.Unknown -> Unknown.serializer()
            }
        }
    }

    /**
     * The JSON key "presence" fills status, and userId goes through UserIdSerializer.
     */
    @Serializable
    data class PresenceChange(
        @Serializable(with = UserIdSerializer::class)
        val userId: UserId,
        @SerialName("presence")
        val status: PresenceStatus,
    ) : RoomPresenceUpdate

    @Serializable
    data class Unknown(
        val type: String = "Unknown",
    ) : RoomPresenceUpdate

    @Serializable(with = Type.Serializer::class)
    enum class Type {
        PresenceChange,
        Unknown,
        ;

        object Serializer : EnumSerialNameSerializer<Type>(Type::class, Unknown)
    }
}

/*
 * Decodes presence updates from JSON into a sealed set of classes, picking the concrete class from
 * the object's "type" field. Serializer reads that field, decodes it as a Type, and hands back the
 * serializer of StatusChange or Unknown. The exhaustive when pairs each Type with exactly one
 * subclass, so a new Type constant needs a new branch.
 */
package fm.here.api.features.presence.data

import fm.here.api.data.OnlineStatus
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

sealed interface OnlineStatusUpdate {
    object Serializer : JsonContentPolymorphicSerializer<OnlineStatusUpdate>(
        OnlineStatusUpdate::class
    ) {
        override fun selectDeserializer(element: JsonElement): DeserializationStrategy<OnlineStatusUpdate> {
            // jsonObject throws if the element is not a JSON object; an object with no "type" key
            // gets Unknown's name here and so decodes as Unknown.
            val typeElement =
                element.jsonObject.getOrDefault("type", JsonPrimitive(Type.Unknown.name))
            val type = Json.decodeFromJsonElement(Type.serializer(), typeElement)
            return when (type) {
                Type.StatusChange -> StatusChange.serializer()
                Type.Unknown -> Unknown.serializer()
            }
        }
    }

    @Serializable(with = Type.Serializer::class)
    enum class Type {
        StatusChange,
        Unknown;

        /**
         * Unknown is passed to EnumSerialNameSerializer as its second argument.
         */
        object Serializer : EnumSerialNameSerializer<Type>(Type::class, Unknown)
    }

    @Serializable
    data class StatusChange(
        @Serializable(with = UserIdSerializer::class)
        val userId: UserId,
        @SerialName("onlineStatus")
        val status: OnlineStatus,
    ) : OnlineStatusUpdate

    @Serializable
    data class Unknown(
        val type: String = "Unknown",
    ) : OnlineStatusUpdate
}

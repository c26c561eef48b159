/*
 * Decodes group update events from JSON into the sealed GroupUpdate cases. Serializer hands the
 * input to BoxSerializer, which reads the object's "type" key, picks the matching GroupUpdateBox
 * serializer, decodes the "data" key into the payload, and returns it unwrapped. Only decoding is
 * supported. Type lists the accepted type names, and a missing "type" key is read as Unknown.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.GroupId
import fm.here.api.data.ImageData
import fm.here.api.data.UserSummary
import fm.here.api.features.chat.data.ChatTheme
import fm.here.api.serializer.EnumSerialNameSerializer
import fm.here.api.serializer.GroupIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

sealed interface GroupUpdate {
    @Serializable
    data class SettingsChanged(
        @Serializable(with = GroupIdSerializer::class) val groupId: GroupId,
        val name: String? = null,
        val theme: ChatTheme? = null,
        val background: ImageData? = null
    ) : GroupUpdate

    @Serializable
    data class MembersAdded(
        @Serializable(with = GroupIdSerializer::class) val groupId: GroupId,
        @SerialName("newMembers") val members: List<UserSummary>
    ) : GroupUpdate

    @Serializable
    data class MemberRemoved(
        @Serializable(with = GroupIdSerializer::class) val groupId: GroupId,
        @Serializable(with = UserIdSerializer::class) val userId: UserId
    ) : GroupUpdate

    /**
     * Because this is an inline value class, "data" holds the Group object itself, not an object
     * with a "group" key.
     */
    @JvmInline
    @Serializable
    value class GroupAdded(val group: Group) : GroupUpdate

    @Serializable
    data class GroupDeleted(
        @Serializable(with = GroupIdSerializer::class) val groupId: GroupId
    ) : GroupUpdate

    @Serializable
    data class GroupSortUpdate(
        val groupIds: List<@Serializable(with = GroupIdSerializer::class) GroupId>
    ) : GroupUpdate

    /**
     * This case is chosen when the type is Unknown, including when "type" is absent. Its payload
     * must still contain a groupId, or decoding fails.
     */
    @Serializable
    data class Unknown(
        @Serializable(with = GroupIdSerializer::class) val groupId: GroupId
    ) : GroupUpdate

    object Serializer : KSerializer<GroupUpdate> {

        /**
         * Reuses the box descriptor under the name "GroupUpdate", so the outer serializer
         * describes the same shape it delegates to.
         */
        @OptIn(ExperimentalSerializationApi::class)
        override val descriptor: SerialDescriptor =
            SerialDescriptor("GroupUpdate", BoxSerializer.descriptor)

        override fun deserialize(decoder: Decoder): GroupUpdate =
            decoder.decodeSerializableValue(BoxSerializer).data

        /**
         * Encoding always throws, so this serializer can only be used for reading.
         */
        override fun serialize(encoder: Encoder, value: GroupUpdate) {
            throw NotImplementedError("Not supported.")
        }

        /**
         * Generic, so one wrapper class serves every payload type. The concrete T is fixed by the
         * serializer that selectDeserializer passes in.
         */
        @Serializable
        private data class GroupUpdateBox<T : GroupUpdate>(val data: T)

        private object BoxSerializer : JsonContentPolymorphicSerializer<GroupUpdateBox<*>>(
            GroupUpdateBox::class
        ) {

            /**
             * Declared as a sealed polymorphic kind with no elements, because the concrete
             * structure is chosen at runtime from the content.
             */
            @OptIn(InternalSerializationApi::class)
            override val descriptor: SerialDescriptor =
                buildSerialDescriptor("GroupUpdateBox", PolymorphicKind.SEALED)

            override fun selectDeserializer(element: JsonElement):
                DeserializationStrategy<GroupUpdateBox<*>> {
                // For example, {"type":"GroupDeleted","data":{"groupId":…}} selects the
                // GroupDeleted box, and an object without "type" falls back to the primitive
                // "Unknown".
                val typeElement = element.jsonObject.getOrDefault(
                    "type", JsonPrimitive("Unknown")
                )
                // Decodes with the default Json instance, not the decoder's own configuration.
                val type = Json.decodeFromJsonElement(Type.Serializer, typeElement)
                // Each branch has a different generic argument, so the result is cast to the
                // common box strategy type.
                return when (type) {
                    Type.SettingsChanged -> GroupUpdateBox.serializer(SettingsChanged.serializer())
                    // The wire name is singular (MemberAdded), but it maps to the plural
                    // MembersAdded class.
                    Type.MemberAdded -> GroupUpdateBox.serializer(MembersAdded.serializer())
                    Type.MemberRemoved -> GroupUpdateBox.serializer(MemberRemoved.serializer())
                    Type.GroupAdded -> GroupUpdateBox.serializer(GroupAdded.serializer())
                    Type.GroupDeleted -> GroupUpdateBox.serializer(GroupDeleted.serializer())
                    Type.GroupSortUpdate -> GroupUpdateBox.serializer(GroupSortUpdate.serializer())
                    Type.Unknown -> GroupUpdateBox.serializer(Unknown.serializer())
                } as DeserializationStrategy<GroupUpdateBox<*>>
            }
        }
    }

    /**
     * These names must match the "type" strings sent on the wire, since selectDeserializer
     * branches on them.
     */
    @Serializable(with = Type.Serializer::class)
    enum class Type {
        SettingsChanged,
        MemberAdded,
        MemberRemoved,
        GroupAdded,
        GroupDeleted,
        GroupSortUpdate,
        Unknown;

        object Serializer : EnumSerialNameSerializer<Type>(Type::class, Unknown)
    }
}

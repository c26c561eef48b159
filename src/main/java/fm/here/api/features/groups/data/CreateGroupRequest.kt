/*
 * Defines the JSON body for creating a group, renaming otherUserIds to userIds and vibeTemplateId
 * to vibeId, and adding two flags that are always true.
 */
package fm.here.api.features.groups.data

import fm.here.api.data.BoardId
import fm.here.api.serializer.BoardIdSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed for EncodeDefault; its NEVER mode leaves out a null name or an empty user
 * set instead of writing null or [].
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class CreateGroupRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("userIds")
    val otherUserIds: Set<@Serializable(with = UserIdSerializer::class) UserId> = emptySet(),
    @SerialName("vibeId")
    val vibeTemplateId: @Serializable(with = BoardIdSerializer::class) BoardId
) {
    // Serialized, but not part of equals/hashCode/toString/copy
    @SerialName("isMobile")
    val isMobile: Boolean = true

    /**
     * This flag is fixed at true because callers cannot set it.
     */
    @SerialName("skipRoomCreation")
    val skipRoomCreation: Boolean = true
}

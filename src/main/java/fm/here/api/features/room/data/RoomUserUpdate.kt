/*
 * Describes a change to a room user's record as a serializable set of fields, each wrapped in
 * UpdatableField and written by UpdatableFieldSerializer. The JanusSessionId value inside its
 * wrapper also goes through JanusSessionIdSerializer, and isCameraOn is written under the key
 * "camera".
 */
package fm.here.api.features.room.data

import fm.here.api.data.MemberRole
import fm.here.api.data.UpdatableField
import fm.here.api.serializer.JanusSessionIdSerializer
import fm.here.api.serializer.UpdatableFieldSerializer
import gitlive.database.ServerValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only state has no default, so every update must supply it; the other fields default to
 * UpdatableField.ignore().
 */
@Suppress("MemberVisibilityCanBePrivate")
@Serializable
data class RoomUserUpdate(
    @Serializable(with = UpdatableFieldSerializer::class)
    val color: UpdatableField<PresenceColor> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val isIdle: UpdatableField<Boolean> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val janusSessionId: UpdatableField<@Serializable(with = JanusSessionIdSerializer::class) JanusSessionId> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val name: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val state: UpdatableField<String>,
    @Serializable(with = UpdatableFieldSerializer::class)
    val appState: UpdatableField<String> = UpdatableField.ignore(),
    @Serializable(with = UpdatableFieldSerializer::class)
    val role: UpdatableField<MemberRole> = UpdatableField.ignore(),
    @SerialName("camera")
    @Serializable(with = UpdatableFieldSerializer::class)
    val isCameraOn: UpdatableField<Boolean> = UpdatableField.ignore()
) {
    // Serialized with the update but not part of equals/hashCode/copy.
    val lastChanged: ServerValue = ServerValue.TIMESTAMP
    /**
     * Fixed for every instance, since no constructor argument can set it.
     */
    val platform: String = "Android"

    companion object {
        /**
         * A plain String, the same type that state wraps.
         */
        const val ONLINE_STATE = "online"
    }
}

/*
 * Lists whether a presence has joined or left, serialized by serial name.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = PresenceStatus.Serializer::class)
enum class PresenceStatus {
    Joined, Left,

    /** Fallback for unrecognized values. */
    Unknown;

    /**
     * Hands the enum class and Unknown to the shared serializer, which uses Unknown for
     * unrecognized status strings.
     */
    object Serializer : EnumSerialNameSerializer<PresenceStatus>(PresenceStatus::class, Unknown)
}

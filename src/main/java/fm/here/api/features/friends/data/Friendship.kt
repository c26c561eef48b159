/*
 * Models one friendship between two users as decoded from serialized data: both user ids go
 * through UserIdSerializer, and both timestamps are read as ISO-8601 strings.
 */
package fm.here.api.features.friends.data

import fm.here.api.data.UserSummary
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key for the friend summary is profile, so the friend property maps to that key.
 */
@Serializable
data class Friendship(
    @Serializable(with = UserIdSerializer::class) val requester: UserId,
    @Serializable(with = UserIdSerializer::class) val receiver: UserId,
    @SerialName("profile") val friend: UserSummary,
    @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val updatedAt: Instant,
)

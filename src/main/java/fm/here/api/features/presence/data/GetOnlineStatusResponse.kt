/*
 * Deserializes an online-status response keyed by user id, with each key decoded by
 * UserIdSerializer.
 */
package fm.here.api.features.presence.data

import fm.here.api.data.OnlineStatus
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.Serializable

@Serializable
class GetOnlineStatusResponse(
    val result: Map<@Serializable(with = UserIdSerializer::class) UserId, OnlineStatus>
)

/*
 * Serializable record of a nullable instant and a nullable user id. Each field is encoded with its
 * own custom serializer instead of the default encoding.
 */
package fm.here.api.data

import fm.here.api.serializer.InstantSerializer
import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class BanInfo(
  @Serializable(with = InstantSerializer::class) val at: Instant?,
  @Serializable(with = UserIdSerializer::class) val by: UserId?
)

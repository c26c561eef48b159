/*
 * Holds a user's summary as a serializable data class, reading the JSON keys userId and
 * backgroundPhoto into id and background, with id decoded by UserIdSerializer.
 */
package fm.here.api.data

import fm.here.api.serializer.UserIdSerializer
import fm.here.base.data.UserId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; missing fields fall back to their defaults, and onlineStatus becomes
 * Unknown rather than null.
 */
@Serializable
data class UserSummary(
  @Serializable(UserIdSerializer::class)
  @SerialName("userId")
  val id: UserId,
  val username: String? = null,
  val displayName: String? = null,
  val avatar: ImageData? = null,
  @SerialName("backgroundPhoto")
  val background: ImageData? = null,
  val onlineStatus: OnlineStatus = OnlineStatus(OnlineStatus.Status.Unknown),
  val role: MemberRole? = null)

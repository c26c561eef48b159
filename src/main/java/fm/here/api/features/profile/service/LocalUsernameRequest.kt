/*
 * Serializable body holding one username string, encoded under the key username.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable

@Serializable
class LocalUsernameRequest(
  val username: String,
)

/*
 * Bundles room feedback text with the sending user, the room's BoardId and the app build details.
 */
package fm.here.core.features.discord.data

import fm.here.base.data.BuildConfig
import fm.here.core.data.BoardId
import fm.here.core.features.auth.data.User

data class RoomFeedback(
  val feedbackMessage: String,
  val roomId: BoardId,
  val user: User,
  val buildConfig: BuildConfig,
)

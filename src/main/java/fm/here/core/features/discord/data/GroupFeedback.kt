/*
 * Bundles hub feedback text with the sending user, the hub id and the app build details.
 */
package fm.here.core.features.discord.data

import fm.here.base.data.BuildConfig
import fm.here.core.data.GroupId
import fm.here.core.features.auth.data.User

data class GroupFeedback(
  val feedbackMessage: String,
  val groupId: GroupId,
  val user: User,
  val buildConfig: BuildConfig,
)

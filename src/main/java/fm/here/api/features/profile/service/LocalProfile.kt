/*
 * Holds a profile with typed mood, theme and lobby color, and with images only as URL strings.
 */
package fm.here.api.features.profile.service

import fm.here.api.data.Color
import fm.here.api.features.profile.data.Mood
import fm.here.api.features.profile.data.ProfileTheme

/**
 * Only the first four fields lack defaults, so callers must always pass them.
 */
data class LocalProfile(
  val displayName: String?,
  val username: String?,
  val bio: String?,
  val avatarUrl: String?,
  val pronouns: String? = null,
  val mood: Mood? = null,
  val theme: ProfileTheme? = null,
  val backgroundUrl: String? = null,
  val lobbyBackgroundUrl: String? = null,
  val lobbyBackgroundColor: Color? = null,
)

/*
 * Holds profile fields for kotlinx.serialization; avatar, mood, theme and background values stay
 * raw JSON elements, so their inner shape is not checked when decoding.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field defaults to null, so a JSON object missing any key still decodes.
 */
@Serializable
class LocalEditableProfile(
  val displayName: String? = null,
  val username: String? = null,
  val bio: String? = null,
  val avatar: JsonElement? = null,
  val pronouns: String? = null,
  val mood: JsonElement? = null,
  val profileTheme: JsonElement? = null,
  val backgroundPhoto: JsonElement? = null,
  val lobbyBackgroundImage: JsonElement? = null,
  val osPageId: String? = null
)

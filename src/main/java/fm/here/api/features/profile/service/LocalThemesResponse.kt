/*
 * Serializable success flag with raw JSON themes, defaulting to an empty list.
 */
package fm.here.api.features.profile.service

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class LocalThemesResponse(
  val success: Boolean,
  val themes: List<JsonElement> = emptyList(),
)

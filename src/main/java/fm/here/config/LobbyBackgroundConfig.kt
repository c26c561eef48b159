/*
 * Serializable form of the lobby background settings, with backgrounds held as plain strings.
 */
package fm.here.config

import kotlinx.serialization.Serializable

@Serializable
public data class LobbyBackgroundConfig(
  val backgrounds: List<String>,
)

/*
 * Serializable analytics event holding the target of a lobby dial button click.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Lobby Dial Button Clicked")
data class LobbyDialButtonClicked(
    val target: String
)

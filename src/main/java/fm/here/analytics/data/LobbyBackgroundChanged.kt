/*
 * Serializable payload whose isCustom flag is written under the key custom.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Change Lobby Background")
data class LobbyBackgroundChanged(
    @SerialName("custom")
    val isCustom: Boolean
)

/*
 * Event payload with serial name "Change Group Background"; isCustom is serialized under the key
 * "custom".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Change Group Background")
data class GroupBackgroundChanged(val groupId: String, @SerialName("custom") val isCustom: Boolean)

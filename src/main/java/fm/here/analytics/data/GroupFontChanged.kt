/*
 * Serializable record with serial name "Change Group Font", holding a group id and font.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Change Group Font")
data class GroupFontChanged(
    val groupId: String,
    val font: String,
)

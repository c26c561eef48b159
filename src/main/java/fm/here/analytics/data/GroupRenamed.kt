/*
 * Serializable event payload carrying the id of a renamed group.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Rename Group")
data class GroupRenamed(
    val groupId: String
)

/*
 * Serializable analytics event for room creation, with the template name encoded as template and
 * an optional, nullable group id.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Create Room")
data class RoomCreated(
    @SerialName("template")
    val templateName: String,
    val groupId: String?,
)

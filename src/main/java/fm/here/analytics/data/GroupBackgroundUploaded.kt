/*
 * Event payload with serial name "Upload Group Background Image", carrying only the group id.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Upload Group Background Image")
data class GroupBackgroundUploaded(val groupId: String)

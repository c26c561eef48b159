/*
 * Serializable analytics event payload identifying a deleted user card by its cardId.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Delete User Card")
data class UserCardDeleted(
    @SerialName("cardId")
    val cardId: String
)

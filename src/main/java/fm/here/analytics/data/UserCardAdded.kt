/*
 * Serializable payload for adding a user card; existingCards serializes under the key cardsCount.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Add New User Card")
data class UserCardAdded(
    @SerialName("cardsCount")
    val existingCards: Int,
    @SerialName("cardId")
    val cardId: String
)

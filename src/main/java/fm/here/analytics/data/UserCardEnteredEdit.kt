/*
 * Serializable event payload holding only the id of the card being edited.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Enter User Card Edit Mode")
data class UserCardEnteredEdit(val cardId: String)

/*
 * Serializable analytics event recording only the category of the added room decor.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Room Decor Added")
data class RoomDecorAdded(
    val category: String,
)

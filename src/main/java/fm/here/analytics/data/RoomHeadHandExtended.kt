/*
 * Serializable event carrying one hand string; its serial name replaces the class name in
 * serialized output.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Extend Head Hand")
data class RoomHeadHandExtended(
    val hand: String,
)

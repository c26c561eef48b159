/*
 * Serializable event holding a single room id; its serial name differs from the class name.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Join Room from Call")
data class CallAnswered(val roomId: String)

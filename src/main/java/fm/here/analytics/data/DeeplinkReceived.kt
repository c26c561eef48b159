/*
 * Serializable analytics event carrying a deeplink's source and target strings, serialized as
 * "Deeplink Received".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Deeplink Received")
data class DeeplinkReceived(
  val source: String,
  val target: String
)

/*
 * Payload for an analytics event about an added board element, with `type` and `baseElementType`
 * serialized under the names `element` and `baseElement`.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "Add Element" identifies this class when it is encoded polymorphically.
 */
@Serializable
@SerialName("Add Element")
data class BoardElementAdded(
  @SerialName("element")
  val type: String,
  val roomId: String?,
  val destination: String,
  @SerialName("baseElement")
  val baseElementType: String?,
  val source: String?,
  val memberCount: Int?,
  val onlineMemberCount: Int?,
)

/*
 * Analytics event payload serialized as "Boid Clicked", carrying only a source.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Boid Clicked")
class BoidClicked(
  val source: String,
)

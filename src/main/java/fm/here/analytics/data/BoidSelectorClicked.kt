/*
 * Serializable analytics event with action and target strings, encoded under its SerialName.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Boid Selector Clicked")
data class BoidSelectorClicked(val action: String, val target: String)

/*
 * Serializable event carrying offline, online and suggested integer counts under its SerialName.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Boid Stats")
data class BoidStats(val offline: Int, val online: Int, val suggested: Int)

/*
 * Serializable class with no properties, carrying only its serial name "Remove Mood".
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Remove Mood")
class MoodRemoved

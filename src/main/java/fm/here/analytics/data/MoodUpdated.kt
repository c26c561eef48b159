/*
 * Serializable analytics event flagging whether the mood text and the mood theme changed.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Update Mood")
internal data class MoodUpdated(
    val textChanged: Boolean,
    val themeChanged: Boolean,
)

/*
 * Serializable record, named "Open User Profile" when serialized, holding required source and
 * target strings.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Open User Profile")
@Serializable
data class ProfileOpened(
    val source: String,
    val target: String,
)

/*
 * Serializable record, named "Profile Font Changed" when serialized, holding one required name
 * string.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("Profile Font Changed")
@Serializable
data class ProfileFontChanged(
    val name: String,
)

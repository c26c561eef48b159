/*
 * Serializable event recording a profile theme switch; fields serialize as name and nullable
 * oldTheme.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Profile Theme Changed")
data class ProfileThemeChanged(
    @SerialName("name")
    val themeName: String,
    @SerialName("oldTheme")
    val oldThemeName: String?
)

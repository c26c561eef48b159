/*
 * Serializable theme option that pairs an id and a name with a ProfileTheme.Colors value.
 */
package fm.here.api.features.profile.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileThemeOption(
    val id: String,
    val name: String,
    val colors: ProfileTheme.Colors,
)

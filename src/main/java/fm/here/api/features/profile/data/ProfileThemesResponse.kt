/*
 * Serializable wrapper whose themes field carries a list of ProfileThemeOption values.
 */
package fm.here.api.features.profile.data

import kotlinx.serialization.Serializable

@Serializable
data class ProfileThemesResponse(
    val themes: List<ProfileThemeOption>,
)

/*
 * Four hex color strings for a group theme; each property falls back to its default when missing
 * from decoded input.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalGroupThemeColors(
    val primaryBackground: String = "#6b1be3",
    val primaryForeground: String = "#ffffff",
    val secondaryBackground: String = "#12002d",
    val secondaryForeground: String = "#ffffff",
)

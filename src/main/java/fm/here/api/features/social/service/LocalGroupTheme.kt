/*
 * Serializable group theme bundling colors, font and skin; each property falls back to its default
 * when absent.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalGroupTheme(
    val colors: LocalGroupThemeColors = LocalGroupThemeColors(),
    val isCustom: Boolean = true,
    val primaryFont: String = "Inter",
    val skin: LocalGroupSkin = LocalGroupSkin(),
)

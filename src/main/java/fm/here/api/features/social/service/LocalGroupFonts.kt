/*
 * Serializable font settings; decoded input without a title falls back to "Inter".
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalGroupFonts(
    val title: String = "Inter",
)

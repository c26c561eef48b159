/*
 * Serializable skin wrapper; missing fonts decode to a LocalGroupFonts whose title is "Inter".
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

@Serializable
class LocalGroupSkin(
    val fonts: LocalGroupFonts = LocalGroupFonts(),
)

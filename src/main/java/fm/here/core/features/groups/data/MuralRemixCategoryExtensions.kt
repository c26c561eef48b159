/*
 * Converts an API mural remix category to the core enum of the same name. Because this when
 * expression has no else branch, it must cover every API case to compile.
 */
package fm.here.core.features.groups.data

import fm.here.api.features.groups.data.MuralRemixCategory as ApiMuralRemixCategory

fun ApiMuralRemixCategory.toCore() = when (this) {
	ApiMuralRemixCategory.Accessories -> MuralRemixCategory.Accessories
	ApiMuralRemixCategory.Frames -> MuralRemixCategory.Frames
	ApiMuralRemixCategory.Reactions -> MuralRemixCategory.Reactions
	ApiMuralRemixCategory.Blinkies -> MuralRemixCategory.Blinkies
}

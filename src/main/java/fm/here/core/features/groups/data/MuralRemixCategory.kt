/*
 * Core mural remix categories, used as the repository's map keys.
 */
package fm.here.core.features.groups.data

enum class MuralRemixCategory {
	Accessories,
	Frames,
	Reactions,
	Blinkies;
}

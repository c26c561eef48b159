/*
 * Room decor categories, each holding a lowercase path string that only code in the same module
 * can read.
 */
package fm.here.api.features.room.data

enum class RoomDecorCategory(
    internal val path: String,
) {
    Seating("seating"),
    Decorations("decorations"),
    Accessories("accessories"),
    Snacks("snacks"),
    Pets("pets"),
}

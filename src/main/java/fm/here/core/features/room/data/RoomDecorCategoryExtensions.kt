/*
 * Maps the API decor category onto the core enum one constant at a time.
 */
package fm.here.core.features.room.data

fun fm.here.api.features.room.data.RoomDecorCategory.toCore(): RoomDecorCategory {
    // This when has no else branch, so if a constant is added to the API enum, this stops
    // compiling until that constant gets its own mapping.
    return when (this) {
        fm.here.api.features.room.data.RoomDecorCategory.Seating -> RoomDecorCategory.Seating
        fm.here.api.features.room.data.RoomDecorCategory.Decorations -> RoomDecorCategory.Decorations
        fm.here.api.features.room.data.RoomDecorCategory.Accessories -> RoomDecorCategory.Accessories
        fm.here.api.features.room.data.RoomDecorCategory.Snacks -> RoomDecorCategory.Snacks
        fm.here.api.features.room.data.RoomDecorCategory.Pets -> RoomDecorCategory.Pets
    }
}

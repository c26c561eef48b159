/*
 * Lists the categories a room decor item can belong to.
 */
package fm.here.core.features.room.data

enum class RoomDecorCategory {
    Seating,
    Decorations,
    Accessories,
    Snacks,
    Pets
}

/*
 * Maps each room decor category to its lowercase plural name, matching the entry name, for
 * analytics.
 */
package fm.here.analytics.util

import fm.here.core.features.room.data.RoomDecorCategory

val RoomDecorCategory.serialName
    get() = when (this) {
        RoomDecorCategory.Seating -> "seating"
        RoomDecorCategory.Decorations -> "decorations"
        RoomDecorCategory.Accessories -> "accessories"
        RoomDecorCategory.Snacks -> "snacks"
        RoomDecorCategory.Pets -> "pets"
    }

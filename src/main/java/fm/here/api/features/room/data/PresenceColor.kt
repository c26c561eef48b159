/*
 * Lists presence colors, encoded and decoded by serial name through a shared enum serializer with
 * Unknown as its fallback.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = PresenceColor.Serializer::class)
enum class PresenceColor {
    Green, Magenta, Yellow,
    Orange, Lime, Seafoam,
    Blue, Violet,

    /** Fallback for unrecognized values. */
    Unknown;

    object Serializer : EnumSerialNameSerializer<PresenceColor>(PresenceColor::class, Unknown)

    companion object {
        /**
         * Computed once on first access, it leaves out Unknown so callers get only real colors.
         */
        val knownEntries: List<PresenceColor> by lazy { entries - Unknown }
    }
}

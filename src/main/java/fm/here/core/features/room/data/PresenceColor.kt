/*
 * Presence colors, with Unknown as a fallback value.
 */
package fm.here.core.features.room.data

enum class PresenceColor {
    Green,
    Magenta,
    Yellow,
    Orange,
    Lime,
    Seafoam,
    Blue,
    Violet,
    Unknown,
    ;

    companion object {
        /**
         * Every color except Unknown, in declaration order, computed once on first access.
         */
        val knownEntries: List<PresenceColor> by lazy { PresenceColor.entries.minus(Unknown) }
    }
}

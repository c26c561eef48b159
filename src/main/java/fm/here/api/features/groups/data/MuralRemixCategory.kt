package fm.here.api.features.groups.data

/** Remix category labels. */
enum class MuralRemixCategory(internal val path: String) {
    /** Remixes related to accessorizing an avatar, i.e.: halos, sunglasses, hats, etc. */
    Accessories("accessories"),

    /** Remixes related to a photo frame with an interactive window or layer. */
    Frames("frames"),

    /** Remixes used to add emojis or expressions over a group mural. */
    Reactions("reactions"),

    /** Blinky related remixes, i.e.: squish, stamps, etc. */
    Blinkies("blinkies")
}

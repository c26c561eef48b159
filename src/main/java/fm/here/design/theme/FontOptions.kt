/*
 * Holds the list of font names a user can pick, each paired with a FontFamily built when the
 * object is first used, and turns a stored name back into a family. Lookups go through a map built
 * from that list. Null or empty names fall back to the default pair, and names not in the list get
 * a family built on the spot.
 */
package fm.here.design.theme

import androidx.compose.ui.text.font.FontFamily
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList

object FontOptions {
    /**
     * The default family comes from LocalFonts, not from makeFontFamily, so it is a different
     * object from the list's "Inter" entry that getOrDefault("Inter") returns.
     */
    val default: Pair<String, FontFamily> = "Inter" to LocalFonts.inter

    val all: PersistentList<Pair<String, FontFamily>> = listOf(
        "Anton",
        "Bangers",
        "Black Ops One",
        "Boogaloo",
        "Bungee Shade",
        "Cabin Sketch",
        "Creepster",
        "Dancing Script",
        "Eater",
        "Emilys Candy",
        "Finger Paint",
        "Fredericka the Great",
        "Frijole",
        "Grenze Gotisch",
        "Indie Flower",
        "Inter",
        "Kaushan Script",
        "Kranky",
        "Lato",
        "Lobster",
        "Love Ya Like A Sister",
        "Luckiest Guy",
        "Merienda",
        "Merriweather",
        "Monoton",
        "Open Sans",
        "Orbitron",
        "Permanent Marker",
        "Roboto",
        "Rye",
        "Source Code Pro",
        "Space Grotesk",
        "Special Elite",
        "Teko",
        "UnifrakturMaguntia",
        "Wallpoet",
        "Yesteryear",
    ).map { it to makeFontFamily(it) }.toPersistentList()

    /**
     * The names in the list are distinct, so toMap drops no entries.
     */
    private val map = all.toMap()

    fun getOrDefault(name: String?): FontFamily = when {
        name == null -> default.second
        name == "" -> default.second
        else -> {
            if (name in map) {
                map[name]!!
            } else {
                // Names outside the list are not cached, so each call with such a name builds a
                // new family.
                makeFontFamily(name)
            }
        }
    }
}

/*
 * Fixed set of core emoji categories; the API's Unknown value has no match here.
 */
package fm.here.core.features.emoji.data

enum class EmojiCategoryId {
    People,
    Nature,
    Foods,
    Activity,
    Places,
    Objects,
    Symbols,
    Flags,
}

/*
 * Two picker modes: one for GIFs and one for stickers.
 */
package fm.here.ui.features.welcome

internal enum class GifPicker {
    Gifs,
    Stickers,
}

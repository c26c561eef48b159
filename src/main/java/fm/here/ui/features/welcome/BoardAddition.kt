/*
 * Lists the three kinds of media that can be added to a board.
 */
package fm.here.ui.features.welcome

internal enum class BoardAddition {
    Photo,

    Gif,

    Sticker,
}

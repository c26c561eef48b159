/*
 * Turns a board element clip shape into its analytics label, mostly the lowercase shape name.
 */
package fm.here.analytics.util

import fm.here.core.features.board.data.BoardElement

val BoardElement.ClipType.serialName: String
    get() = when (this) {
        BoardElement.ClipType.CIRCLE -> "circle"
        BoardElement.ClipType.HEART -> "heart"
        BoardElement.ClipType.HEXAGON -> "hexagon"
        // RECTANGLE is shortened to "rect".
        BoardElement.ClipType.RECTANGLE -> "rect"
        BoardElement.ClipType.STAR -> "star"
        BoardElement.ClipType.TRIANGLE -> "triangle"
        BoardElement.ClipType.BACKGROUND_REMOVAL -> "background-removal"
        // UNKNOWN has no label of its own and maps to an empty string.
        BoardElement.ClipType.UNKNOWN -> ""
    }

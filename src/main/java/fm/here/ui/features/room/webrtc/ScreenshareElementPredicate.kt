/*
 * Predicate that is true for any value that is a board screenshare element, and false for null.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

@Suppress("unused")
private object ScreenshareElementPredicate : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is BoardElement.Screenshare
  }
}

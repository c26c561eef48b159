/*
 * Predicate that is true only for values that are board camera elements.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

private object ViewportCameraPredicate : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is BoardElement.Camera
}

/*
 * Matches any value, including null, only when it is a camera board element.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

private object RoomWebRtcPresenterVideoSubscriptionsFilter : Function1<Any?, Boolean> {
  override operator fun invoke(it: Any?) = it is BoardElement.Camera
}

/*
 * Changes a camera element's clip shape, logging the change before saving it for the room.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

internal suspend fun RoomWebRtcPresenter.roomWebRtcPresenterUpdateClipType(
  next: BoardElement.ClipType,
  element: BoardElement.Camera,
) {
  // Reports the element's current shape as the old value and next as the new one.
  analytics.roomCameraShapeChanged(element.clipType, next)
  boardElementRepository.updateClipType(element, next, arguments.roomId)
}

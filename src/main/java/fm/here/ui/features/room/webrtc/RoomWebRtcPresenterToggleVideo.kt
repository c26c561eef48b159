/*
 * Saves the video on/off flag of the user's own camera element for the current room.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

internal suspend fun RoomWebRtcPresenter.roomWebRtcPresenterToggleVideo(
  value: Boolean,
  ownCameraElement: BoardElement.Camera,
) {
  boardElementRepository.updateVideoOn(ownCameraElement, value, arguments.roomId)
}

/*
 * Saves the audio on/off flag of the user's own camera element for the current room.
 */
package fm.here.ui.features.room.webrtc

import fm.here.core.features.board.data.BoardElement

internal suspend fun RoomWebRtcPresenter.roomWebRtcPresenterToggleAudio(
  enable: Boolean,
  ownCameraElement: BoardElement.Camera,
) {
  boardElementRepository.updateAudioOn(ownCameraElement, enable, arguments.roomId)
}

/*
 * Ends a screenshare. An own share stops capturing and deletes its board element, while a remote
 * share only stops rendering.
 */
package fm.here.ui.features.room.webrtc

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.MediaStream
import fm.here.core.features.room.data.toWebRtcVideoStream

internal suspend fun RoomWebRtcPresenter.roomWebRtcPresenterStopScreenshare(
  isOwnScreenshare: Boolean,
  it: BoardElement.Screenshare,
  creatorId: UserId,
) {
  if (isOwnScreenshare) {
    // Own screenshare: stop capturing and remove the element from the board
    streamController.stopLocalScreenshare()
    boardElementRepository.delete(arguments.roomId, it.id)
  } else {
    // For a remote share only the rendering of the creator's screen stream stops, and the board
    // element is not deleted here.
    streamController.stopRemoteVideoRender(
      MediaStream.VideoStream.ScreenVideoStream(creatorId).toWebRtcVideoStream(),
    )
  }
}

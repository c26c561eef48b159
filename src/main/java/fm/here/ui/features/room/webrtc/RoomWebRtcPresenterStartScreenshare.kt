/*
 * Attaches a rendering surface to a screenshare stream, either the local capture or a remote
 * stream identified by its creator.
 */
package fm.here.ui.features.room.webrtc

import android.graphics.SurfaceTexture
import fm.here.base.data.UserId
import fm.here.core.features.room.data.MediaStream
import fm.here.core.features.room.data.toWebRtcVideoStream

internal fun RoomWebRtcPresenter.roomWebRtcPresenterStartScreenshare(
  isOwnScreenshare: Boolean,
  surfaceTexture: SurfaceTexture,
  creatorId: UserId,
) {
  // An own share renders the local capture; otherwise the creator's screen stream is targeted.
  if (isOwnScreenshare) {
    streamController.setLocalScreenshareSurfaceTexture(surfaceTexture)
  } else {
    streamController.setRemoteSurfaceTexture(
      surfaceTexture,
      MediaStream.VideoStream.ScreenVideoStream(creatorId).toWebRtcVideoStream(),
      false,
    )
  }
}

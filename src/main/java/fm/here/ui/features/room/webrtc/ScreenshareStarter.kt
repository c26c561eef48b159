/*
 * Starts a local screenshare by creating its board element at the given origin and size, then
 * starting the stream from the capture intent.
 */
package fm.here.ui.features.room.webrtc

import android.content.Intent

import androidx.compose.runtime.State

import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize

class ScreenshareStarter(
  private val presenter: RoomWebRtcPresenter,
  private val origin: BpOffset,
  private val size: BpSize,
  private val intent: Intent,
  private val nextZIndex: State<Int>
) {
  /**
   * The stream starts only after createScreenshareElement returns, and nextZIndex is read at call
   * time.
   */
  suspend fun start() {
    presenter.boardElementRepository.createScreenshareElement(
      origin,
      size,
      nextZIndex.value,
      presenter.arguments.roomId
    )
    presenter.streamController.startLocalScreenshare(intent)
  }
}

/*
 * Maps a camera board element to its creator's user id, which may be null.
 */
package fm.here.ui.features.room.webrtc

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement

internal object RoomWebRtcPresenterSubscribeStreams : Function1<BoardElement.Camera, UserId?> {
  override operator fun invoke(it: BoardElement.Camera): UserId? = it.createdBy
}

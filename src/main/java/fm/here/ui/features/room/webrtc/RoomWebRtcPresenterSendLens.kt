package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.State
import fm.here.media.snap.SnapLensRepository

/**
 * Callers must pass a SetLens event; any other event type fails the cast.
 */
internal suspend fun RoomWebRtcPresenter.roomWebRtcPresenterSendLens(
  it: RoomWebRtc.Event,
  snapLensRepository: State<SnapLensRepository?>,
) {
  // No lens is applied while the repository is not available yet
  (it as RoomWebRtc.Event.SetLens).lens?.let { lens -> snapLensRepository.value?.applyLens(lens) }
}

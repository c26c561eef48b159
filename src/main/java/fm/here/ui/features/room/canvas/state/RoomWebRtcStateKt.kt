/*
 * Creates a RoomWebRtcState once and retains it across recomposition, then pushes each newly
 * presented state into it on every composition.
 */
@file:JvmName("RoomWebRtcStateKt")

package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import com.slack.circuit.retained.rememberRetained
import fm.here.ui.features.room.webrtc.RoomWebRtc
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter

@Composable
fun rememberRoomWebRtcState(presenter: RoomWebRtcPresenter): RoomWebRtcState =
    rememberRoomWebRtcState(presenter.present())

@Composable
fun rememberRoomWebRtcState(state: RoomWebRtc.State): RoomWebRtcState {
    // state.userId is read only when the holder is first created; later states never change it.
    return rememberRetained {
        RoomWebRtcState(state.userId)
    }.also { it.update(state) }
}

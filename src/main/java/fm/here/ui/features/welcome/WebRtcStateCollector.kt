/*
 * Maps WebRTC client states onto the controller's status for one join version, publishing when the
 * status first becomes Connected and ending the call on errors.
 */
package fm.here.ui.features.welcome

import fm.here.webrtc.WebRtcClient
import kotlinx.coroutines.flow.FlowCollector

class WebRtcStateCollector(
    private val controller: RevivedCallController,
    private val version: Int
) : FlowCollector<WebRtcClient.WebRtcState> {
    override suspend fun emit(value: WebRtcClient.WebRtcState) {
        // Ignore state changes that belong to a superseded join
        if (!RevivedCallController.isJoinCurrent(controller, version)) return
        when (value) {
            is WebRtcClient.WebRtcState.Connected -> {
                // Computed before the status is overwritten; otherwise it would always be false
                // and publish would never run.
                val first = controller.state.value.status != RevivedCallController.Status.Connected
                controller.mutableState.value =
                    controller.state.value.copy(
                        status = RevivedCallController.Status.Connected
                    )
                // Runs on each move into Connected, including after Reconnecting, but not on
                // repeated Connected events.
                if (first) {
                    controller.publish()
                }
            }
            WebRtcClient.WebRtcState.Reconnecting -> {
                controller.mutableState.value =
                    controller.state.value.copy(
                        status = RevivedCallController.Status.Reconnecting
                    )
            }
            is WebRtcClient.WebRtcState.Error -> controller.end(RevivedCallController.Problem.Connection)
            // Idle and Disconnected leave the status unchanged.
            WebRtcClient.WebRtcState.Idle,
            WebRtcClient.WebRtcState.Disconnected -> Unit
        }
    }
}

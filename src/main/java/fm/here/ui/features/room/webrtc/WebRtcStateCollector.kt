/*
 * Turns WebRTC client state changes into room Compose state, analytics events and camera setup.
 * Connected marks the room connected, resets every known user's network state to GOOD, reports the
 * session, spawns the local camera, hands the session id to presence and refreshes video
 * subscriptions. Reconnecting marks every user CRITICAL and the room disconnected. Error is only
 * reported and logged, and Idle and Disconnected change nothing.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.data.BpRect
import fm.here.core.data.toImmutableMap
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.core.features.room.data.toCore
import fm.here.webrtc.WebRtcClient
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.FlowCollector

internal class WebRtcStateCollector(
    private val presenter: RoomWebRtcPresenter,
    private val isConnected: MutableState<Boolean>,
    private val networkStates: MutableState<PersistentMap<UserId, NetworkState>>,
    private val isVideoOn: MutableState<Boolean>,
    private val isAudioOn: MutableState<Boolean>,
    private val viewportBounds: MutableState<BpRect>,
    private val elements: State<PersistentList<BoardElement>>,
    private val openCameraStreams: MutableState<PersistentSet<UserId>>
) : FlowCollector<WebRtcClient.WebRtcState> {
    override suspend fun emit(value: WebRtcClient.WebRtcState) {
        when (value) {
            is WebRtcClient.WebRtcState.Disconnected -> {}

            is WebRtcClient.WebRtcState.Idle -> {}
            is WebRtcClient.WebRtcState.Connected -> {
                isConnected.value = true
                // mapValues keeps the existing user keys, so only users already in the map become
                // GOOD; an empty map stays empty.
                networkStates.value =
                    networkStates.value
                        .mapValues { NetworkState.GOOD }
                        .toImmutableMap()
                // The session id is converted once and reused for both the analytics report and
                // the presence update, which keeps the two consistent.
                val sessionId = value.janusSessionId.token.toCore()
                presenter.analytics.webRtcConnected(
                    janusSessionId = sessionId.token.toLong(),
                    networkCapabilities = presenter.connectivityManager.networkCapabilities,
                    roomId = presenter.arguments.roomId.token
                )
                val isVideoOn = isVideoOn
                val isAudioOn = isAudioOn
                // The audio and video flags are read at this moment, so the camera starts with the
                // settings the user had when the connection came up.
                spawnCamera(
                    presenter = presenter,
                    isVideoOn = isVideoOn.value,
                    isAudioOn = isAudioOn.value,
                )
                // Presence learns the new session id only after the camera has been spawned.
                presenter.roomPresenceManager.updateJanusSessionId(sessionId)
                updateVideoSubscriptions(
                    presenter = presenter,
                    viewportBounds = viewportBounds,
                    elements = elements,
                    openCameraStreams = openCameraStreams
                )
            }

            is WebRtcClient.WebRtcState.Error -> {
                presenter.analytics.webRtcError(
                    errorMessage = value.throwable.message,
                    hasInternet = presenter.connectivityManager.hasInternet.value,
                    networkCapabilities = presenter.connectivityManager.networkCapabilities,
                    roomId = presenter.arguments.roomId.token
                )
                // Error leaves isConnected and networkStates as they were, so the UI keeps showing
                // the last known connection state.
                RoomWebRtcPresenter.log.e(value.throwable, "Received an error from WebRtcClient")
            }

            is WebRtcClient.WebRtcState.Reconnecting -> {
                // Every known user is downgraded to CRITICAL, the same key-preserving mapping as
                // in Connected, before the room is marked disconnected.
                networkStates.value =
                    networkStates.value
                        .mapValues { NetworkState.CRITICAL }
                        .toImmutableMap()
                isConnected.value = false
                presenter.analytics.webRtcReconnecting(
                    hasInternet = presenter.connectivityManager.hasInternet.value,
                    networkCapabilities = presenter.connectivityManager.networkCapabilities,
                    roomId = presenter.arguments.roomId.token
                )
            }
        }
    }
}

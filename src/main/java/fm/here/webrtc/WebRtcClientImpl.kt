/*
 * Exposes a WebRTC client whose connection state lives in one StateFlow, written by the bridge's
 * state callback and forced to Disconnected by close(). connect() initializes the bridge, starts
 * the service and launches a foreground watcher in the supplied scope that pauses or resumes
 * remote video. Remote stream flows are derived from the manager's track maps, keeping only the
 * converted keys.
 */
package fm.here.webrtc

import fm.here.base.presence.PresenceTracker
import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoServer
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.JanusWebRtcBridge
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.service.WebRtcServiceManager
import fm.here.webrtc.util.toAudioStream
import fm.here.webrtc.util.toVideoStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

// Implementation of [WebRtcClient] using Janus Gateway as the SFU.

internal class WebRtcClientImpl(
    private val config: Config,
    private val coroutineScope: CoroutineScope,
    private val janusWebRtcBridge: JanusWebRtcBridge,
    private val presenceTracker: PresenceTracker,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
    private val webRtcServiceManager: WebRtcServiceManager,
) : WebRtcClient {

    /**
     * Starts Idle; only the bridge callback set in connect() and close() change it, and the
     * foreground watcher reads it to decide whether to act.
     */
    private val webRtcStateFlow = MutableStateFlow<WebRtcClient.WebRtcState>(WebRtcClient.WebRtcState.Idle)

    override fun state(): StateFlow<WebRtcClient.WebRtcState> = webRtcStateFlow

    override fun remoteVideoStreams(): Flow<Set<VideoStream>> =
        remoteMediaStreamManager.videoTracks().map {
            // mapKeys followed by keys yields a set, so two stream ids that convert to equal
            // VideoStream values collapse into one entry.
            it.mapKeys { streamIdTrackEntry -> streamIdTrackEntry.key.toVideoStream() }.keys
        }

    override fun remoteAudioStreams(): Flow<Set<AudioStream>> =
        remoteMediaStreamManager.audioTracks().map {
            it.mapKeys { streamIdTrackEntry -> streamIdTrackEntry.key.toAudioStream() }.keys
        }

    /**
     * A null iceServers falls back to the configured list, while an empty list is passed on as is.
     */
    override fun connect(server: VideoServer, iceServers: List<Config.IceServer>?) {
        janusWebRtcBridge.initialize(
            videoServerUrl = server.webSocketUrl(legacyPattern = config.videoServerUrlPattern),
            iceServers = iceServers ?: config.iceServers,
            onStateChange = {
                webRtcStateFlow.value = it
            },
        )

        webRtcServiceManager.startService()

        // Each call to connect() launches another collector in coroutineScope.
        coroutineScope.launch {
            // The delay runs inside onEach, so it holds back that value and every later one until
            // it ends, and the Connected check in filter is made after the wait rather than when
            // the change arrived.
            presenceTracker.isInForeground
                // When leaving the foreground, wait for the background playback timeout first...
                .onEach { isInForeground ->
                    if (!isInForeground) delay(config.backgroundPlaybackTimeout)
                }
                // ... and only act while WebRTC is connected to its server.
                .filter { webRtcStateFlow.value is WebRtcClient.WebRtcState.Connected }
                .collectLatest { isInForeground ->
                    if (isInForeground) {
                        remoteMediaStreamManager.resumeVideoStreams()
                    } else {
                        remoteMediaStreamManager.pauseVideoStreams()
                    }
                }
        }
    }

    /**
     * Sets Disconnected directly, so the state reads Disconnected whatever the bridge last
     * reported.
     */
    fun close() {
        webRtcServiceManager.stopService()
        webRtcStateFlow.value = WebRtcClient.WebRtcState.Disconnected
    }
}

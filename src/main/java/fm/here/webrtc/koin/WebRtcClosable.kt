/*
 * Gathers the WebRTC session's media, audio, signalling and peer-connection components in one
 * object so that a single close call can release them all in a fixed order.
 */
package fm.here.webrtc.koin

import fm.here.webrtc.DataChannelClient
import fm.here.webrtc.WebRtcClientImpl
import fm.here.webrtc.janus.socket.JanusWebSocket
import fm.here.webrtc.rtc.JanusWebRtcBridge
import fm.here.webrtc.rtc.PeerConnectionClient
import fm.here.webrtc.rtc.media.LocalMediaStreamManager
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.media.audio.AudioDeviceManager
import org.webrtc.PeerConnectionFactory
import org.webrtc.audio.AudioDeviceModule

/**
 * Receives every component through its constructor, so whoever builds it must supply the same
 * instances the session is using.
 */
internal class WebRtcClosable(
    private val audioDeviceManager: AudioDeviceManager,
    private val audioDeviceModule: AudioDeviceModule,
    private val dataChannelClient: DataChannelClient,
    private val janusWebRtcBridge: JanusWebRtcBridge,
    private val janusWebSocket: JanusWebSocket,
    private val localMediaStreamManager: LocalMediaStreamManager,
    private val peerConnectionClient: PeerConnectionClient,
    private val peerConnectionFactory: PeerConnectionFactory,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
    private val webRtcClient: WebRtcClientImpl
) {

    /**
     * Runs each call in sequence with no exception handling, so if one call throws, the calls
     * after it do not run.
     */
    fun close() {
        localMediaStreamManager.close()
        remoteMediaStreamManager.close()
        dataChannelClient.close()
        audioDeviceManager.close()
        audioDeviceModule.release()
        janusWebRtcBridge.close()
        janusWebSocket.close()
        peerConnectionClient.close()
        // The peer connection client is closed on the line above, before the factory is disposed.
        peerConnectionFactory.dispose()
        webRtcClient.close()
    }
}

/*
 * Polls WebRTC stats for the subscriber, publisher and screen publisher connections into
 * StateFlows, then keys subscriber inbound RTP stats by remote media stream using the tracks held
 * by the remote media stream manager. Each flow polls only while collected and starts from an
 * empty RtcStatsReport; collecting inboundStreamsStats also drives subscriber polling.
 */
package fm.here.webrtc.rtc.stats

import fm.here.webrtc.config.Config
import fm.here.webrtc.data.MediaStream
import fm.here.webrtc.rtc.PeerConnectionClient
import fm.here.webrtc.rtc.data.PeerConnectionType
import fm.here.webrtc.rtc.data.RemoteMediaTrack
import fm.here.webrtc.rtc.media.RemoteMediaStreamManager
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcStatsReport
import fm.here.webrtc.rtc.stats.data.toRtcStatsReport
import fm.here.webrtc.util.toAudioStream
import fm.here.webrtc.util.toVideoStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json

class WebRtcStatsCollectorImpl(
    private val config: Config,
    private val coroutineScope: CoroutineScope,
    private val json: Json,
    private val peerConnectionClient: PeerConnectionClient,
    private val remoteMediaStreamManager: RemoteMediaStreamManager,
) : WebRtcStatsCollector {
    /**
     * WhileSubscribed defers each polling loop until a collector appears and cancels it, at delay,
     * when the last one leaves.
     */
    private val rtcSubscriberStats = updateStatsStateFlow(PeerConnectionType.SUBSCRIBER)
    private val rtcPublisherStats = updateStatsStateFlow(PeerConnectionType.PUBLISHER)
    private val rtcScreenPublisherStats = updateStatsStateFlow(PeerConnectionType.SCREEN_PUBLISHER)

    // Polls the peer connection stats at the configured interval while subscribed
    private fun updateStatsStateFlow(type: PeerConnectionType): StateFlow<RtcStatsReport> = callbackFlow {
        while (true) {
            // trySendBlocking lets the non-suspending getStats callback feed the channel; the loop
            // does not await replies, so the interval spaces requests rather than reports.
            peerConnectionClient.getStats(type) { trySendBlocking(it.toRtcStatsReport(json)) }
            delay(config.statsUpdateInterval)
        }
    }.stateIn(coroutineScope, SharingStarted.WhileSubscribed(), RtcStatsReport())

    override fun inboundStatsReport(): StateFlow<RtcStatsReport> {
        return rtcSubscriberStats
    }

    override fun outboundStatsReport(): StateFlow<RtcStatsReport> {
        return rtcPublisherStats
    }

    override fun outboundScreenStatsReport(): StateFlow<RtcStatsReport> {
        return rtcScreenPublisherStats
    }

    override fun inboundStreamsStats(): Flow<Map<MediaStream, InboundMediaRtpStats>> =
        rtcSubscriberStats.map { report ->
            val remoteTracks = with(remoteMediaStreamManager) {
                // Track maps are read once per report, so tracks added later appear only with the
                // next report.
                val videoTracks = videoTracks().value.values
                val audioTracks = audioTracks().value.values

                videoTracks + audioTracks
            }

            // Each media track stat links to a remote track whose janusId equals its
            // trackIdentifier, then to the inbound RTP stat whose trackId equals its id; stats
            // missing either link are dropped, and toMap keeps the last pair for a repeated
            // stream.
            report.mediaTrackStats.mapNotNull { mediaTrackStats ->
                val remoteTrack = remoteTracks.firstOrNull { track ->
                    track.janusId == mediaTrackStats.data.trackIdentifier
                }

                val mediaStream = when (remoteTrack) {
                    is RemoteMediaTrack.AudioRemoteMediaTrack -> remoteTrack.streamId.toAudioStream()
                    is RemoteMediaTrack.VideoRemoteMediaTrack -> remoteTrack.streamId.toVideoStream()
                    null -> null
                }

                val inboundMediaRtpStats =
                    report.inboundMediaRtpStats.firstOrNull { it.data.trackId == mediaTrackStats.id }

                if (inboundMediaRtpStats == null || mediaStream == null) null else mediaStream to inboundMediaRtpStats
            }.toMap()
        }
}

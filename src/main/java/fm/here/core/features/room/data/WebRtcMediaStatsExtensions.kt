/*
 * Assembles a WebRtcStats value from WebRTC statistics: inbound per-stream RTP stats are split
 * into a mic/camera group and a screen-share group, and the outbound RTP and candidate-pair stats
 * come from separate reports.
 */
package fm.here.core.features.room.data

import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcStatsReport

/**
 * Streams that are neither mic/camera nor screen audio/video appear in neither inbound map. The
 * inbound report contributes only its candidate pairs. The outbound and outbound screen reports
 * each contribute RTP and candidate-pair lists. Keys pass through toCore, so if two streams map to
 * the same core key, only the later entry is kept.
 */
fun mapToWebRtcMediaStats(
    inboundMediaStats: Map<fm.here.webrtc.data.MediaStream, InboundMediaRtpStats>,
    inboundStatsReport: RtcStatsReport,
    outboundStatsReport: RtcStatsReport,
    outboundScreenStatsReport: RtcStatsReport,
) : WebRtcStats =
    WebRtcStats(
        inboundMediaStats = inboundMediaStats
            .filter { it.key is AudioStream.MicStream || it.key is VideoStream.CameraStream }
            .mapKeys { it.key.toCore() }
            .toImmutableMap(),
        inboundScreenMediaStats = inboundMediaStats
            .filter { it.key is AudioStream.ScreenAudioStream || it.key is VideoStream.ScreenVideoStream }
            .mapKeys { it.key.toCore() }
            .toImmutableMap(),
        outboundMediaStats = outboundStatsReport
            .outboundMediaRtpStats
            .toImmutableList(),
        outboundScreenStats = outboundScreenStatsReport
            .outboundMediaRtpStats
            .toImmutableList(),
        inboundCandidatePairStats = inboundStatsReport
            .rtcCandidatePairStats
            .toImmutableList(),
        outboundCandidatePairStats = outboundStatsReport
            .rtcCandidatePairStats
            .toImmutableList(),
        outboundScreenCandidatePairStats = outboundScreenStatsReport
            .rtcCandidatePairStats
            .toImmutableList(),
    )

/*
 * Turns a native WebRTC stats report into the typed RtcStatsReport. It decodes each statsMap entry
 * with toRtcStats, then sorts the decoded entries into per-type lists by their runtime class.
 */
package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.json.Json
import org.webrtc.RTCStatsReport

fun RTCStatsReport.toRtcStatsReport(json: Json): RtcStatsReport {
    // Entries for which toRtcStats returns null are dropped here and reach no list below. Each
    // filtered list keeps the order of statsMap's values.
    val rtcStats = statsMap.values.mapNotNull { it.toRtcStats(json) }
    // An entry whose class none of these filters names is left out of the report. Only the first
    // PeerConnectionStats is kept, and the field is null when there is none.
    return RtcStatsReport(
        timestampUs = timestampUs,
        mediaTrackStats = rtcStats.filterIsInstance<RtcMediaStreamTrackStats>(),
        inboundMediaRtpStats = rtcStats.filterIsInstance<InboundMediaRtpStats>(),
        outboundMediaRtpStats = rtcStats.filterIsInstance<OutboundMediaRtpStats>(),
        rtcMediaSourceStats = rtcStats.filterIsInstance<RtcMediaSourceStats>(),
        rtcDataChannelStats = rtcStats.filterIsInstance<RtcDataChannelStats>(),
        remoteInboundRtpMediaStats = rtcStats.filterIsInstance<RemoteInboundRtpMediaStats>(),
        rtcCandidatePairStats = rtcStats.filterIsInstance<RtcCandidatePairStats>(),
        rtcTransportStats = rtcStats.filterIsInstance<RtcTransportStats>(),
        peerConnectionStats = rtcStats.filterIsInstance<PeerConnectionStats>().firstOrNull(),
        remoteOutboundRtpMediaStats = rtcStats.filterIsInstance<RemoteOutboundRtpMediaStats>(),
        rtcCertificateStats = rtcStats.filterIsInstance<RtcCertificateStats>(),
        rtcCodecStats = rtcStats.filterIsInstance<RtcCodecStats>(),
        rtcIceCandidateStats = rtcStats.filterIsInstance<RtcIceCandidateStats>(),
        rtcMediaStreamsStats = rtcStats.filterIsInstance<RtcMediaStreamsStats>(),
        unknownStats = rtcStats.filterIsInstance<UnknownStats>(),
    )
}

package fm.here.webrtc.rtc.stats.data

import kotlinx.serialization.json.Json
import org.webrtc.RTCStatsReport

/**
 * Entries that toRtcStats maps to null are dropped, and the rest are sorted into one list per
 * stats subtype.
 */
fun RTCStatsReport.toRtcStatsReport(json: Json): RtcStatsReport {
    val rtcStats = statsMap.values.mapNotNull { it.toRtcStats(json) }
    return RtcStatsReport(
        timeStampUs = timestampUs,
        rtcMediaStreamTrackStats = rtcStats.filterIsInstance<RtcMediaStreamTrackStats>(),
        inboundMediaRtpStats = rtcStats.filterIsInstance<InboundMediaRtpStats>(),
        outboundMediaRtpStats = rtcStats.filterIsInstance<OutboundMediaRtpStats>(),
        mediaSourceStats = rtcStats.filterIsInstance<RtcMediaSourceStats>(),
        dataChannelStats = rtcStats.filterIsInstance<RtcDataChannelStats>(),
        remoteInboundRtpMediaStats = rtcStats.filterIsInstance<RemoteInboundRtpMediaStats>(),
        candidatePairStats = rtcStats.filterIsInstance<RtcCandidatePairStats>(),
        transportStats = rtcStats.filterIsInstance<RtcTransportStats>(),
        peerConnectionStats = rtcStats.filterIsInstance<PeerConnectionStats>().first(),
        remoteOutboundRtpMediaStats = rtcStats.filterIsInstance<RemoteOutboundRtpMediaStats>(),
        certificateStats = rtcStats.filterIsInstance<RtcCertificateStats>(),
        codecStats = rtcStats.filterIsInstance<RtcCodecStats>(),
        iceCandidateStats = rtcStats.filterIsInstance<RtcIceCandidateStats>(),
        mediaStreamsStats = rtcStats.filterIsInstance<RtcMediaStreamsStats>(),
    )
}

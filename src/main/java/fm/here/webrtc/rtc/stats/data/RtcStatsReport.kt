/*
 * Groups one snapshot of statistics into a single immutable value: a timestamp, an optional
 * peer-connection entry, and one list for each stats kind, with a separate list for entries whose
 * kind is not recognised.
 */
package fm.here.webrtc.rtc.stats.data

/**
 * Every property has a default, so RtcStatsReport() is an empty report with timestamp 0.0, all
 * lists empty and peerConnectionStats null; callers can set only the kinds they have and use
 * copy() to add others.
 */
data class RtcStatsReport(
    val timestampUs: Double = 0.0,
    val mediaTrackStats: List<RtcMediaStreamTrackStats> = emptyList(),
    val inboundMediaRtpStats: List<InboundMediaRtpStats> = emptyList(),
    val outboundMediaRtpStats: List<OutboundMediaRtpStats> = emptyList(),
    val peerConnectionStats: PeerConnectionStats? = null,
    val remoteOutboundRtpMediaStats: List<RemoteOutboundRtpMediaStats> = emptyList(),
    val rtcCertificateStats: List<RtcCertificateStats> = emptyList(),
    val rtcCodecStats: List<RtcCodecStats> = emptyList(),
    val rtcIceCandidateStats: List<RtcIceCandidateStats> = emptyList(),
    val rtcMediaStreamsStats: List<RtcMediaStreamsStats> = emptyList(),
    val rtcMediaSourceStats: List<RtcMediaSourceStats> = emptyList(),
    val unknownStats: List<UnknownStats> = emptyList(),
    val rtcDataChannelStats: List<RtcDataChannelStats> = emptyList(),
    val remoteInboundRtpMediaStats: List<RemoteInboundRtpMediaStats> = emptyList(),
    val rtcCandidatePairStats: List<RtcCandidatePairStats> = emptyList(),
    val rtcTransportStats: List<RtcTransportStats> = emptyList()
)

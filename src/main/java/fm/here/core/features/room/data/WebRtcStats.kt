/*
 * Holds one snapshot of WebRTC statistics that keeps camera/mic traffic apart from screen-share
 * traffic and inbound candidate pairs apart from outbound ones.
 */
package fm.here.core.features.room.data

import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcCandidatePairStats

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * Inbound media stats are keyed by core MediaStream, and outbound RTP and candidate-pair stats are
 * plain lists. The persistent collections cannot be changed in place.
 */
data class WebRtcStats(
    val inboundMediaStats: PersistentMap<MediaStream, InboundMediaRtpStats>,
    val inboundScreenMediaStats: PersistentMap<MediaStream, InboundMediaRtpStats>,
    val outboundMediaStats: PersistentList<OutboundMediaRtpStats>,
    val outboundScreenStats: PersistentList<OutboundMediaRtpStats>,
    val outboundCandidatePairStats: PersistentList<RtcCandidatePairStats>,
    val outboundScreenCandidatePairStats: PersistentList<RtcCandidatePairStats>,
    val inboundCandidatePairStats: PersistentList<RtcCandidatePairStats>,
)

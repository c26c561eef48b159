/*
 * Declares the stats source: three RTC report streams for inbound, outbound and outbound screen
 * traffic, plus inbound RTP stats keyed by the remote media stream they belong to.
 */
package fm.here.webrtc.rtc.stats

import fm.here.webrtc.data.MediaStream
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcStatsReport
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface WebRtcStatsCollector {
    fun inboundStatsReport(): StateFlow<RtcStatsReport>
    fun outboundStatsReport(): StateFlow<RtcStatsReport>
    fun outboundScreenStatsReport(): StateFlow<RtcStatsReport>
    fun inboundStreamsStats(): Flow<Map<MediaStream, InboundMediaRtpStats>>
}

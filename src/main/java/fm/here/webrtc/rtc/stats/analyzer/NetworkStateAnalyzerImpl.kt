/*
 * Turns the WebRTC stats collector's periodic reports into network-quality verdicts: one state for
 * each incoming media stream and a single state for outgoing media. On the inbound side, each
 * stream's cumulative byte counter becomes a timestamped bit count. A running fold keeps a bounded
 * history of these per stream, and the average bitrate between consecutive samples is compared
 * with audio or video thresholds from config. On the outbound side, each report is reduced to one
 * state, the most recent states are kept, and a smoothing rule merges them. Both pipelines are
 * exposed as StateFlows that run only while subscribed, starting from an empty map and UNKNOWN.
 */
package fm.here.webrtc.rtc.stats.analyzer

import fm.here.webrtc.config.Config
import fm.here.webrtc.data.AudioStream
import fm.here.webrtc.data.MediaStream
import fm.here.webrtc.data.VideoStream
import fm.here.webrtc.rtc.stats.WebRtcStatsCollector
import fm.here.webrtc.rtc.stats.analyzer.NetworkState.CRITICAL
import fm.here.webrtc.rtc.stats.analyzer.NetworkState.GOOD
import fm.here.webrtc.rtc.stats.analyzer.NetworkState.POOR
import fm.here.webrtc.rtc.stats.analyzer.NetworkState.UNKNOWN
import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcMediaSourceStats
import fm.here.webrtc.rtc.stats.data.RtcStatsReport

import kotlin.text.toFloatOrNull

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn

class NetworkStateAnalyzerImpl(
    private val config: Config,
    coroutineScope: CoroutineScope,
    statsCollector: WebRtcStatsCollector
) : NetworkStateAnalyzer {

    /**
     * Bytes become bits (times 8), and microsecond timestamps become seconds; a missing byte count
     * is read as zero. Only streams in the current report survive each fold step, because
     * mapValues walks currentValue, and each history keeps at most inRunningAverageCount samples.
     */
    private val inboundStreamStates = statsCollector.inboundStreamsStats()
        .map { inbound ->
            inbound.mapValues { (_, stats) ->
                BitCount(8L * (stats.data.bytesReceived ?: 0L), stats.timestampUs / 1_000_000.0)
            }
        }
        .runningFold<Map<MediaStream, BitCount>, Map<MediaStream, List<BitCount>>>(emptyMap()) { runningAcc, currentValue ->
            currentValue.mapValues { (stream, currentBitCount) ->
                val runningListOfBitCount = (runningAcc[stream] ?: emptyList())
                val lastAccBitCount = runningListOfBitCount.lastOrNull()
                // A counter lower than the last one means the stream restarted, so the history is dropped.
                if ((lastAccBitCount?.bitsReceived ?: 0L) > currentBitCount.bitsReceived) {
                    listOf(currentBitCount)
                } else {
                    (runningListOfBitCount + currentBitCount).takeLast(config.stats.inRunningAverageCount)
                }
            }
        }
        .map { inbound ->
            calculateInboundNetworkStates(inbound)
        }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), emptyMap())

    /**
     * Keeps the last outRunningAverageCount per-report states, so a single bad report does not
     * flip the published value on its own.
     */
    private val outboundNetworkStates = statsCollector.outboundStatsReport()
        .map { digestOutboundStats(it) }
        .runningFold(emptyList<NetworkState>()) { states, latest ->
            (states + latest).takeLast(config.stats.outRunningAverageCount)
        }
        .map { calculateOutboundNetworkState(it) }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), NetworkState.UNKNOWN)

    override fun inboundStreamStates(): StateFlow<Map<MediaStream, NetworkState>> = inboundStreamStates

    override fun outboundNetworkStates(): StateFlow<NetworkState> = outboundNetworkStates

    internal fun digestOutboundStats(statsReport: RtcStatsReport): NetworkState {
        val outboundStats = statsReport.outboundMediaRtpStats.map { it.data }
        val outboundVideoMediaStats = outboundStats.filterIsInstance<OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData>().firstOrNull()
        val outboundAudioMediaStats = outboundStats.filterIsInstance<OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData>().firstOrNull()
        // Only the first writable candidate pair is used; without one, the report resolves to
        // UNKNOWN below.
        val relevantCandidatePairStats = statsReport.rtcCandidatePairStats.map { it.data }.firstOrNull { it.writable == true }
        val localAudioMediaSourceStats = statsReport.rtcMediaSourceStats.firstOrNull { it.id == outboundAudioMediaStats?.mediaSourceId }
            ?.data as? RtcMediaSourceStats.RtcMediaSourceData.RtcAudioSourceData
        val localVideoMediaSourceStats = statsReport.rtcMediaSourceStats.firstOrNull { it.id == outboundVideoMediaStats?.mediaSourceId }
            ?.data as? RtcMediaSourceStats.RtcMediaSourceData.RtcVideoSourceData

        val audioTargetBitRate = outboundAudioMediaStats?.targetBitrate ?: 0f
        val availableOutgoingBitrate = relevantCandidatePairStats?.availableOutgoingBitrate?.toFloatOrNull() ?: 0f
        // Headroom left after audio, e.g. 500000 available minus a 32000 audio target gives
        // 468000, which is then compared with the video thresholds.
        val bitrateDelta = availableOutgoingBitrate - audioTargetBitRate

        val isAudioOn = (localAudioMediaSourceStats?.audioLevel ?: 0f) > 0f
        val isVideoOn = (localVideoMediaSourceStats?.framesPerSecond ?: 0f) > 0f

        // Branch order matters: the UNKNOWN and audio-only checks run before the thresholds, so
        // with video off any positive headroom is GOOD. With video off and headroom at or below
        // zero, the thresholds still decide.
        val newState = when {
            (!isAudioOn && !isVideoOn) || relevantCandidatePairStats == null -> UNKNOWN // When nothing is reported, it's best to not validate anything.
            !isVideoOn && bitrateDelta > 0f -> GOOD // No point checking if video not being transferred.
            bitrateDelta < config.stats.outCriticalVideoBitrate -> CRITICAL
            bitrateDelta < config.stats.outPoorVideoBitrate -> POOR
            else -> GOOD
        }
        return newState
    }

    internal fun calculateOutboundNetworkState(networkStates: List<NetworkState>): NetworkState {
        // A trailing UNKNOWN always wins. Otherwise, for example, [POOR, CRITICAL, POOR] is not
        // all POOR but is all CRITICAL-or-POOR, so it gives CRITICAL, while [GOOD, POOR, GOOD]
        // falls through to POOR.
        if (networkStates.isEmpty() || networkStates.last() == UNKNOWN) return UNKNOWN
        return when {
            networkStates.all { it == POOR } -> POOR
            networkStates.all { it == CRITICAL || it == POOR } -> CRITICAL
            networkStates.all { it == GOOD || it == UNKNOWN } -> GOOD
            else -> POOR
        }
    }

    internal fun calculateInboundNetworkStates(inboundMap: Map<MediaStream, List<BitCount>>): Map<MediaStream, NetworkState> = inboundMap.mapValues { (stream, bitCounts) ->
        val averageBitrate = bitCounts
            .windowed(size = 2, step = 1) { (oldCount, newCount) ->
                calculateBitrate(oldCount, newCount)
            }.average()
        val (poor, critical) = when (stream) {
            is AudioStream -> config.stats.inPoorAudioBitrate to config.stats.inCriticalAudioBitrate
            is VideoStream -> config.stats.inPoorVideoBitrate to config.stats.inCriticalVideoBitrate
        }
        when {
            averageBitrate < critical -> CRITICAL
            averageBitrate < poor -> POOR
            else -> GOOD
        }
    }

    /**
     * Bits per second between two samples, e.g. a 80000-bit rise over 2.0 seconds gives 40000.0.
     */
    private fun calculateBitrate(oldCount: BitCount, newCount: BitCount): Double =
        (newCount.bitsReceived - oldCount.bitsReceived) / (newCount.timestampSeconds - oldCount.timestampSeconds)
}

/*
 * Turns the collector's WebRTC stats reports into session logging flows. There are outbound
 * publisher stats for the camera, mic, screenshare video and screenshare audio sources. There are
 * also inbound stats grouped per remote user, and round-trip times keyed by local candidate id.
 * Outbound flows compare an earlier and a later report to derive a bitrate from the growth in
 * bytes sent. The set*Enabled methods record in a shared map when each source was switched on. The
 * outbound flows read that map on every emission to report the seconds since enabling.
 */
package fm.here.webrtc.rtc.stats.sessionlog

import fm.here.base.coroutines.windowed
import fm.here.base.data.UserId
import fm.here.webrtc.rtc.stats.WebRtcStatsCollectorImpl
import fm.here.webrtc.rtc.stats.data.InboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.OutboundMediaRtpStats
import fm.here.webrtc.rtc.stats.data.RtcMediaKind
import fm.here.webrtc.rtc.stats.data.RtcStatsReport
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Implementation of [SessionLogger] that uses the [WebRtcStatsCollectorImpl]
 * for gathering the data.
 */
class SessionLoggerImpl(
    private val statsCollector: WebRtcStatsCollectorImpl,
    private val clock: Clock,
) : SessionLogger {

    /**
     * Holds an entry only while a source is enabled. It is written by setSourceEnabled and read by
     * each outbound flow whenever it emits a value, so it is not a snapshot taken when the flow is
     * built.
     */
    private val timestamps = mutableMapOf<Source, Instant>()

    /**
     * Camera and mic read the same main outbound report and are told apart only by media kind
     * inside getOutboundStats. The two screenshare flows do the same on the screen report.
     */
    override fun cameraPublisherStats(): Flow<SessionPublisherStats> {
        return getOutboundStats(
            statsCollector.outboundStatsReport(),
            Source.VIDEO,
        )
    }

    override fun micPublisherStats(): Flow<SessionPublisherStats> {
        return getOutboundStats(
            statsCollector.outboundStatsReport(),
            Source.AUDIO,
        )
    }

    override fun screenshareAudioPublisherStats(): Flow<SessionPublisherStats> {
        return getOutboundStats(
            statsCollector.outboundScreenStatsReport(),
            Source.SCREENSHARE_AUDIO,
        )
    }

    override fun screensharePublisherStats(): Flow<SessionPublisherStats> {
        return getOutboundStats(
            statsCollector.outboundScreenStatsReport(),
            Source.SCREENSHARE,
        )
    }

    /**
     * Streams are grouped by their media stream's userId, so several streams from one user merge
     * into one entry. Within a user only the first audio and first video stats are used, and any
     * others are ignored.
     */
    override fun inboundStreamStats(): Flow<Map<UserId, SessionRemoteStreamStats>> {
        return statsCollector.inboundStreamsStats().map { streamsToStats ->
            streamsToStats.entries
                .map { (mediaStream, stats) ->
                    // Map the stream ID to the actual userId
                    val userId = mediaStream.userId
                    userId to stats
                }
                .groupBy({ it.first }, { it.second })
                .mapValues { (_, stats) ->
                    val audioStats = stats.firstOrNull { it.data.kind == RtcMediaKind.AUDIO }
                    val videoStats = stats.firstOrNull { it.data.kind == RtcMediaKind.VIDEO }
                    val videoData =
                        videoStats?.data as? InboundMediaRtpStats.InboundMediaStatsData.VideoInboundMediaStatsData
                    val framesDecoded = videoData?.framesDecoded
                    // This is the total decode time divided by frames decoded. For example, 2.5
                    // over 100 frames gives 0.025. With no video data, or zero frames, it is 0f so
                    // there is no division by zero.
                    val averageDecodeTime =
                        if (videoData != null && framesDecoded != null && framesDecoded > 0) {
                            (videoData.totalDecodeTime ?: 0f) / framesDecoded
                        } else {
                            0f
                        }
                    // Any counter missing from the report becomes 0. Byte counts are narrowed with
                    // toInt.
                    SessionRemoteStreamStats(
                        audioStats?.data?.nackCount ?: 0,
                        videoStats?.data?.nackCount ?: 0,
                        audioStats?.data?.bytesReceived?.toInt() ?: 0,
                        videoStats?.data?.bytesReceived?.toInt() ?: 0,
                        videoData?.firCount ?: 0,
                        videoData?.pliCount ?: 0,
                        averageDecodeTime,
                    )
                }
        }
    }

    /**
     * combine emits nothing until all three flows have emitted, then re-emits on any change.
     * associate keeps the last value per key, so an inbound pair overrides outbound pairs with the
     * same local candidate id. A missing round-trip time becomes 0.0.
     */
    override fun roundTripStats(): Flow<Map<String, Double>> {
        return combine(
            statsCollector.outboundStatsReport().map { it.rtcCandidatePairStats },
            statsCollector.outboundScreenStatsReport().map { it.rtcCandidatePairStats },
            statsCollector.inboundStatsReport().map { it.rtcCandidatePairStats },
        ) { outboundPairs, outboundScreenPairs, inboundPairs ->
            outboundPairs.plus(outboundScreenPairs).plus(inboundPairs)
                .associate { rttStats ->
                    rttStats.data.localCandidateId to (rttStats.data.currentRoundTripTime ?: 0.0)
                }
        }
    }

    fun setCameraEnabled(isEnabled: Boolean) {
        setSourceEnabled(Source.VIDEO, isEnabled)
    }

    fun setMicEnabled(isEnabled: Boolean) {
        setSourceEnabled(Source.AUDIO, isEnabled)
    }

    /**
     * Screenshare video and screenshare audio are always started or cleared together.
     */
    fun setScreenshareEnabled(isEnabled: Boolean) {
        setSourceEnabled(Source.SCREENSHARE, isEnabled)
        setSourceEnabled(Source.SCREENSHARE_AUDIO, isEnabled)
    }

    /**
     * Enabling a source that is already enabled resets its start time to now.
     */
    private fun setSourceEnabled(source: Source, isEnabled: Boolean) {
        if (isEnabled) {
            timestamps[source] = clock.now()
        } else {
            timestamps.remove(source)
        }
    }

    private fun getOutboundStats(
        statsReportFlow: StateFlow<RtcStatsReport>,
        source: Source,
    ): Flow<SessionPublisherStats> {
        // Each window is read as earlier report [0] and later report [1]. That order matches the
        // previous and new arguments of calculateBitrate.
        return statsReportFlow.windowed(2)
            .mapNotNull { statsFlow ->
                val rtcMediaKind = when (source) {
                    Source.VIDEO, Source.SCREENSHARE -> RtcMediaKind.VIDEO
                    Source.AUDIO, Source.SCREENSHARE_AUDIO -> RtcMediaKind.AUDIO
                }
                // If either report has no outbound stream of the wanted kind, the whole window is
                // dropped by mapNotNull.
                val statsData1 = statsFlow[0].let { stats ->
                    val outboundStats = stats.outboundMediaRtpStats.firstOrNull {
                        it.data.kind == rtcMediaKind
                    } ?: return@let null
                    outboundStats
                } ?: return@mapNotNull null
                val statsData2 = statsFlow[1].let { stats ->
                    val outboundStats = stats.outboundMediaRtpStats.firstOrNull {
                        it.data.kind == rtcMediaKind
                    } ?: return@let null
                    outboundStats
                } ?: return@mapNotNull null
                val bytesSent1 = statsData1.data.bytesSent?.toInt() ?: 0
                val bytesSent2 = statsData2.data.bytesSent?.toInt() ?: 0
                val bitsPerSecond = calculateBitrate(
                    bytesSent1,
                    bytesSent2,
                    statsData1.timestampUs,
                    statsData2.timestampUs,
                )
                // This is the whole seconds since the source was enabled. For example, a source
                // enabled 90.7 s ago gives 90. A source that is not enabled, or was never enabled,
                // gives 0.
                val startTimestamp = timestamps[source]
                val timeSinceEnabled = when (startTimestamp) {
                    null -> 0L
                    else -> clock.now().minus(startTimestamp).inWholeSeconds
                }

                // rtcMediaKind here is only AUDIO or VIDEO, so the UNKNOWN branch exists to make
                // the when exhaustive. The counters come from the later report, and its data is
                // cast to the subtype matching the kind.
                return@mapNotNull when (rtcMediaKind) {
                    RtcMediaKind.UNKNOWN -> null
                    RtcMediaKind.AUDIO -> {
                        createAudioSessionStat(
                            statsData2.data as
                                OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData,
                            bitsPerSecond,
                            timeSinceEnabled,
                            source,
                        )
                    }

                    RtcMediaKind.VIDEO -> {
                        createVideoSessionStat(
                            statsData2.data as
                                OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData,
                            bitsPerSecond,
                            timeSinceEnabled,
                            source,
                        )
                    }
                }
            }
    }

    private fun createVideoSessionStat(
        videoStats: OutboundMediaRtpStats.OutboundMediaStatsData.VideoOutboundStatsData,
        bitrate: Int,
        elapsedTimeSeconds: Long,
        source: Source,
    ): SessionPublisherStats {
        // The result stays null when the report has no quality limitation durations. When it has
        // them, each missing component becomes 0f.
        val qualityLimitationStats = videoStats.qualityLimitationDurations?.run {
            QualityLimitationDurations(
                bandwidth ?: 0f,
                cpu ?: 0f,
                none ?: 0f,
                other ?: 0f,
            )
        }
        return SessionPublisherStats(
            source,
            elapsedTimeSeconds,
            bitrate,
            videoStats.nackCount ?: 0,
            videoStats.firCount ?: 0,
            videoStats.pliCount ?: 0,
            qualityLimitationStats,
        )
    }

    /**
     * Audio publisher stats fill only the source, elapsed time, bitrate and nack count.
     */
    private fun createAudioSessionStat(
        audioStats: OutboundMediaRtpStats.OutboundMediaStatsData.AudioOutboundStatsData,
        bitrate: Int,
        elapsedTimeSeconds: Long,
        source: Source,
    ): SessionPublisherStats = SessionPublisherStats(
        source,
        elapsedTimeSeconds,
        bitrate,
        audioStats.nackCount ?: 0,
    )

    /**
     * The byte growth times 8 gives bits, which are divided by the elapsed seconds from
     * microsecond timestamps. For example, 125,000 more bytes over 1,000,000 µs gives 1,000,000
     * bits in 1.0 s, which is 1,000,000 bps.
     */
    internal fun calculateBitrate(
        previousBytes: Int,
        newBytes: Int,
        prevTimestampUs: Double,
        newTimestampUs: Double,
    ): Int {
        val bitsTransferred = (newBytes - previousBytes) * 8
        // A drop in the byte count between reports yields 0 rather than a negative bitrate.
        if (bitsTransferred < 0) {
            return 0
        }
        val timeElapsedSeconds = (newTimestampUs - prevTimestampUs) / 1_000_000
        // An Int divided by a Double is a floating point division, and toInt truncates the result
        // toward zero.
        return (bitsTransferred / timeElapsedSeconds).toInt()
    }
}

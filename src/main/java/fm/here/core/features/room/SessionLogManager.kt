/*
 * Collects WebRTC publishing, inbound and round-trip statistics into one SessionLog and writes it
 * to SessionLogService for an activity and user. startSessionLogging runs parallel collectors that
 * each read and replace the shared sessionLoggerState, while one more collector sends that state,
 * throttled, to the service. The private builders turn each raw sample into the stored shape,
 * mostly by adding one count to a histogram bucket keyed by the bucket's upper bound as a string.
 */
package fm.here.core.features.room

import fm.here.api.features.room.data.QualityLimitationDurations
import fm.here.api.features.room.data.SessionLog
import fm.here.api.features.room.data.SessionPublisherStats
import fm.here.api.features.room.data.SessionRemoteStreamStats
import fm.here.api.features.room.data.StatsSource
import fm.here.api.features.room.service.SessionLogService
import fm.here.base.coroutines.throttle
import fm.here.core.data.ActivityId
import fm.here.core.data.toApi
import fm.here.webrtc.rtc.stats.sessionlog.SessionLogger
import fm.here.webrtc.rtc.stats.sessionlog.SessionPublisherStats as WebrtcSessionPublisherStats
import fm.here.webrtc.rtc.stats.sessionlog.SessionRemoteStreamStats as WebrtcSessionRemoteStreamStats
import fm.here.webrtc.rtc.stats.sessionlog.Source as WebrtcSource
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SessionLogManager(
    private val clock: Clock,
    private val sessionLogger: SessionLogger,
    private val sessionLogService: SessionLogService,
) {

    /**
     * Shared by every collector, each of which copies the current value and replaces it. Because
     * it is a field, a second call to startSessionLogging on the same instance starts from
     * whatever the first call left behind.
     */
    private val sessionLoggerState = MutableStateFlow(SessionLog.EMPTY)

    /**
     * Returns only when every child collector has completed or the scope is cancelled, and an
     * exception in one child cancels the others.
     */
    suspend fun startSessionLogging(activityId: ActivityId, userId: String) {
        coroutineScope {
            // Captured once so each write can report the seconds since logging began.
            val startTime = clock.now()

            // A stored log from the service replaces the local state outright, so the histograms
            // keep counting from the saved values rather than from EMPTY. Null results are
            // dropped.
            launch {
                sessionLogService.observe(activityId.token, userId)
                    .mapNotNull { it.result }
                    .collect {
                        sessionLoggerState.value = it
                    }
            }

            launch {
                // Each publisher flow updates only its own field; the mic, screenshare and
                // screenshare-audio collectors below follow the same pattern.
                sessionLogger.cameraPublisherStats().collect {
                    sessionLoggerState.value = sessionLoggerState.value.copy(
                        cameraStats = createPublisherStatsUpdate(sessionLoggerState.value.cameraStats, it)
                   )
                }
            }
            launch {
                sessionLogger.micPublisherStats().collect {
                    sessionLoggerState.value = sessionLoggerState.value.copy(
                        micStats = createPublisherStatsUpdate(sessionLoggerState.value.micStats, it)
                    )
                }
            }
            launch {
                sessionLogger.screensharePublisherStats().collect {
                    sessionLoggerState.value = sessionLoggerState.value.copy(
                        screenshareStats = createPublisherStatsUpdate(sessionLoggerState.value.screenshareStats, it)
                    )
                }
            }
            launch {
                sessionLogger.screenshareAudioPublisherStats().collect {
                    sessionLoggerState.value = sessionLoggerState.value.copy(
                        screenshareMic = createPublisherStatsUpdate(sessionLoggerState.value.screenshareMic, it)
                    )
                }
            }
            launch {
                // Streams are rebuilt from the keys in this sample only. Keys present here carry
                // their previous entry forward, and a stream absent from the sample drops out of
                // the map.
                sessionLogger.inboundStreamStats().collect { inboundStreamStats ->
                    val streams = inboundStreamStats.mapValues { (key, value) ->
                        createRemoteStreamStats(sessionLoggerState.value.streams?.get(key), value)
                    }
                    sessionLoggerState.value = sessionLoggerState.value.copy(streams = streams)
                }
            }
            launch {
                // Starts from an empty histogram when the stored one is null.
                sessionLogger.roundTripStats().collect {
                    sessionLoggerState.value = sessionLoggerState.value.copy(
                        roundTripTimesHistogram = createRoundTripTimes(sessionLoggerState.value.roundTripTimesHistogram ?: mapOf(), it)
                    )
                }
            }

            // Only this collector writes to the service, and it follows the throttled stream of
            // state rather than every single stat update.
            launch {
                sessionLoggerState
                    .throttle(FIREBASE_THROTTLE_SECONDS)
                    .collect {
                        // timestamp and elapsed are restamped on every write, so the last
                        // write before cancellation marks the session end.
                        sessionLogService.setSessionLog(
                            activityId = activityId.token,
                            userId = userId,
                            sessionLog = it.copy(
                                timestamp = clock.now().toEpochMilliseconds(),
                                elapsed = (clock.now() - startTime).inWholeSeconds
                            )
                        )
                    }
            }
        }
    }

    /**
     * Merges one inbound sample into a stream entry. The on/off flags and drift histogram are kept
     * from the old entry, the NACK, FIR and PLI counts come from the new sample, and the
     * decode-time histogram gains one count.
     */
    private fun createRemoteStreamStats(
        oldStats: SessionRemoteStreamStats?,
        newStats: WebrtcSessionRemoteStreamStats,
    ): SessionRemoteStreamStats {
        val oldHistogram = oldStats?.frameDecodeTimeHistogram ?: mapOf()
        // The key is the upper bound of a 0.2 s interval. For 0.35 s: 0.35/0.2 = 1.75, toInt gives
        // 1, plus one is 2, and 2 times 0.2 gives "0.4". A time of 0.0 lands in "0.2".
        val histInterval = (((newStats.frameDecodeSeconds / DECODE_INTERVAL_SECONDS).toInt() + 1) * DECODE_INTERVAL_SECONDS).toString()
        return SessionRemoteStreamStats(
            isAudioOn = oldStats?.isAudioOn,
            isVideoOn = oldStats?.isVideoOn,
            audioNacks = newStats.audioNack,
            videoNacks = newStats.videoNack,
            fir = newStats.fir,
            pli = newStats.pli,
            avDriftHistogram = oldStats?.avDriftHistogram,
            frameDecodeTimeHistogram = oldHistogram + (histInterval to ((oldHistogram[histInterval] ?: 0) + 1))
        )
    }

    /**
     * Counts one round-trip time per map entry, ignoring the keys, into 0.2 s buckets with the
     * same upper-bound keys; for example, 0.05 s goes to "0.2". An empty sample returns the old
     * histogram unchanged.
     */
    private fun createRoundTripTimes(oldHistogram: Map<String, Int>, roundTripTimes: Map<String, Double>): Map<String, Int> {
        val increments = mutableMapOf<String, Int>()
        roundTripTimes.forEach { (_, roundTripTime) ->
            val histIntervalStart = (((roundTripTime / ROUNDTRIP_INTERVAL_SECONDS).toInt() + 1) * ROUNDTRIP_INTERVAL_SECONDS).toString()
            // Each touched bucket is set to its previous count plus one
            increments[histIntervalStart] = (oldHistogram[histIntervalStart] ?: 0) + 1
        }
        // Map addition lets the updated buckets override their old counts while keeping every
        // other bucket.
        return oldHistogram + increments
    }

    /**
     * Builds publisher stats from the latest sample, carrying only the bitrate histogram forward
     * from the previous value. A null old value starts an empty histogram.
     */
    private fun createPublisherStatsUpdate(oldStats: SessionPublisherStats?, newStats: WebrtcSessionPublisherStats): SessionPublisherStats {
        val newHistogram = oldStats?.bitrateHistogram ?: mapOf()
        // A zero bitrate gets its own "0" bucket. Otherwise integer division finds the 25 000
        // interval: 60 000/25 000 = 2, plus one is 3, giving "75000". An exact 50 000 also maps to
        // "75000".
        val histogramInterval = if (newStats.currentBitrate == 0) "0" else (((newStats.currentBitrate / BITRATE_INTERVAL_BITS) + 1) * BITRATE_INTERVAL_BITS).toString()
        return SessionPublisherStats(
            bitrateHistogram = newHistogram + (histogramInterval to ((newHistogram[histogramInterval] ?: 0) + 1)),
            elapsed = newStats.elapsedTimeSeconds,
            firCount = newStats.totalFirCount,
            nackCount =  newStats.totalNackCount,
            pliCount = newStats.pliCount,
            source = when (newStats.source) {
                // This when has no else branch, so a new WebrtcSource entry fails compilation
                // until it is mapped here.
                WebrtcSource.VIDEO -> StatsSource.VIDEO
                WebrtcSource.AUDIO -> StatsSource.AUDIO
                WebrtcSource.SCREENSHARE -> StatsSource.SCREENSHARE
                WebrtcSource.SCREENSHARE_AUDIO -> StatsSource.SCREENSHARE_AUDIO
            },
            qualityLimitationDurations = newStats.qualityLimitationDurations?.let {
                QualityLimitationDurations(
                    bandwidthSeconds = it.bandwidthSeconds,
                    cpuSeconds = it.cpuSeconds,
                    noneSeconds = it.noneSeconds,
                    otherSeconds = it.otherSeconds
                )
            }
        )
    }

    companion object {
        /**
         * Window passed to throttle for writes to the service.
         */
        private val FIREBASE_THROTTLE_SECONDS = 10.toDuration(DurationUnit.SECONDS)
        /**
         * Bucket width for the bitrate histogram keys.
         */
        private const val BITRATE_INTERVAL_BITS = 25_000
        /**
         * Decode-time and round-trip buckets are both 0.2 s wide.
         */
        private const val DECODE_INTERVAL_SECONDS = 0.2
        private const val ROUNDTRIP_INTERVAL_SECONDS = 0.2
    }
}

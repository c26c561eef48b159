/*
 * Immutable data holding timing, retry, server and bitrate-threshold settings, with nested types
 * for ICE servers and stats limits.
 */
package fm.here.webrtc.config

import kotlin.time.Duration

/**
 * Nothing here checks the durations or counts, so callers must supply sensible values.
 */
data class Config (
    val backgroundPlaybackTimeout: Duration,
    val retryCount: Int,
    val retryInterval: Duration,
    val pingInterval: Duration,
    val connectTimeout: Duration,
    val readTimeout: Duration,
    val statsUpdateInterval: Duration,
    val videoServerUrlPattern: String,
    val iceServers: List<IceServer>,
    val stats: Stats
) {
    /**
     * A null credential means this entry carries no username or password.
     */
    data class IceServer(
        val uri: String,
        val credential: Credential?
    ){
        data class Credential(
            val username: String,
            val password: String
        )
    }

    /**
     * The bitrate limits are plain Ints with no unit or ordering enforced here, and outgoing and
     * incoming traffic each have their own running-average count.
     */
    data class Stats(
        val outCriticalVideoBitrate: Int,
        val outPoorVideoBitrate: Int,
        val outRunningAverageCount: Int,
        val inCriticalVideoBitrate: Int,
        val inPoorVideoBitrate: Int,
        val inCriticalAudioBitrate: Int,
        val inPoorAudioBitrate: Int,
        val inRunningAverageCount: Int
    )
}

package fm.here.webrtc.rtc.stats.sessionlog

/**
 * Quality limitation duration stats.
 *
 * @param bandwidthSeconds amount of seconds the publisher was bandwidth limited on.
 * @param cpuSeconds amount of seconds the publisher was cpu limited on.
 * @param noneSeconds amount of seconds the publisher was not limited.
 * @param otherSeconds amount of seconds the publisher was limited for different reasons.
 */
data class QualityLimitationDurations(
    val bandwidthSeconds: Float,
    val cpuSeconds: Float,
    val noneSeconds: Float,
    val otherSeconds: Float,
)

/*
 * Copies the eight WebRTC stats integers between the serializable WebRtcStatsConfig and
 * EnvironmentConfig.WebRtcConfig.Stats, matching fields by name with no scaling or defaults.
 */
package fm.here.config

import fm.here.core.config.EnvironmentConfig

/**
 * Nothing here checks that critical bitrates sit below poor ones or that the counts are positive,
 * so zero or negative values pass through unchanged.
 */
fun WebRtcStatsConfig.toCore(): EnvironmentConfig.WebRtcConfig.Stats {
    return EnvironmentConfig.WebRtcConfig.Stats(
        outCriticalVideoBitrate = outCriticalVideoBitrate,
        outPoorVideoBitrate = outPoorVideoBitrate,
        outRunningAverageCount = outRunningAverageCount,
        inCriticalVideoBitrate = inCriticalVideoBitrate,
        inPoorVideoBitrate = inPoorVideoBitrate,
        inCriticalAudioBitrate = inCriticalAudioBitrate,
        inPoorAudioBitrate = inPoorAudioBitrate,
        inRunningAverageCount = inRunningAverageCount,
    )
}

/**
 * Converts in the opposite direction to toCore, and because both copy every field as is, applying
 * one after the other gives back the same eight values.
 */
fun EnvironmentConfig.WebRtcConfig.Stats.toConfig(): WebRtcStatsConfig {
    return WebRtcStatsConfig(
        outCriticalVideoBitrate = outCriticalVideoBitrate,
        outPoorVideoBitrate = outPoorVideoBitrate,
        outRunningAverageCount = outRunningAverageCount,
        inCriticalVideoBitrate = inCriticalVideoBitrate,
        inPoorVideoBitrate = inPoorVideoBitrate,
        inCriticalAudioBitrate = inCriticalAudioBitrate,
        inPoorAudioBitrate = inPoorAudioBitrate,
        inRunningAverageCount = inRunningAverageCount,
    )
}

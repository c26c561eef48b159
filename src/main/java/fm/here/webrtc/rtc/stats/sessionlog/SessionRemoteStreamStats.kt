package fm.here.webrtc.rtc.stats.sessionlog

/**
 * Remote stream stats.
 *
 * @param audioNack amount of audio nacks
 * @param videoNack amount of video nacks
 * @param audioBytesSent total bytes of audio stream sent
 * @param videoBytesSent total bytes of video stream sent
 * @param fir FIR count
 * @param pli PLIS count
 * @param frameDecodeSeconds amount of seconds spent decoding frames
 */
data class SessionRemoteStreamStats(
    val audioNack: Int,
    val videoNack: Int,
    val audioBytesSent: Int,
    val videoBytesSent: Int,
    val fir: Int,
    val pli: Int,
    val frameDecodeSeconds: Float
)

package fm.here.webrtc.rtc.media

/**
 * Limits for the local camera's video sender, lowered as more cameras are on in the room. Null
 * leaves the encoder's own limit in place.
 *
 * @param maxCameras the most cameras in the room this quality is chosen for
 */
enum class CameraQuality(
    val maxCameras: Int,
    val maxBitrateBps: Int?,
    val maxFramerate: Int?,
    val scaleResolutionDownBy: Double,
) {
    Full(4, null, null, 1.0),
    Reduced(9, 300_000, 20, 1.5),
    Low(Int.MAX_VALUE, 150_000, 15, 2.0);

    companion object {
        /**
         * The quality for [count] cameras. Quality goes back up only once the count is one below
         * the better quality's limit, so a count that hovers at a limit does not switch the encoder
         * back and forth: from Reduced, 4 cameras stay Reduced and 3 give Full.
         */
        fun forCameras(count: Int, current: CameraQuality): CameraQuality {
            val target = entries.first { count < it.maxCameras || (it >= current && count <= it.maxCameras) }
            return if (target < current && count >= target.maxCameras) current else target
        }
    }
}

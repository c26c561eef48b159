/*
 * Bundles the camera video, screen-share and audio settings for a peer connection into one
 * immutable value, with a shared default in the companion object. Since every field is a read-only
 * Int or Boolean, callers change a setting by using the data class copy function.
 */
package fm.here.webrtc.rtc.data

data class PeerConnectionConfig(
        val videoMaxResolution: Int,
        val screenshareMaxResolution: Int,
        val videoFps: Int,
        val videoBitrate: Int,
        val screenshareVideoFps: Int,
        val screenshareVideoBitrate: Int,
        val useOpenSLES: Boolean,
        val enableBuiltInAEC: Boolean,
        val enableBuiltInAGC: Boolean,
        val enableBuiltInNS: Boolean,
        val autoSwitchAudioOut: Boolean,
        val audioSampleRateHz: Int,
        val audioStereoInput: Boolean,
        val screenAudioInputSampleRateHz: Int,
        val audioOutputSampleRateHz: Int,
        val screenStereoInput: Boolean,
        val audioInputFormat: Int
) {
    companion object {
        /**
         * Bitrates are written as products, so 500 * 1000 gives 500000 for the camera and 2000 *
         * 1000 gives 2000000 for screen share. Screen share also gets 30 fps instead of 24 and a
         * maximum resolution of 1280 instead of 480.
         */
        val DEFAULT = PeerConnectionConfig(
                videoMaxResolution = 480,
                screenshareMaxResolution = 1280,
                videoFps = 24,
                videoBitrate = 500 * 1000,
                screenshareVideoFps = 30,
                screenshareVideoBitrate = 2000 * 1000,
                useOpenSLES = true,
                enableBuiltInAEC = true,
                enableBuiltInAGC = false,
                enableBuiltInNS = true,
                autoSwitchAudioOut = true,
                audioSampleRateHz = 16000,
                audioStereoInput = false,
                screenAudioInputSampleRateHz = 48000,
                audioOutputSampleRateHz = 48000,
                screenStereoInput = true,
                audioInputFormat = 2
        )
    }
}

/*
 * Combines WebRTC's software and hardware encoder factories: it advertises the union of their
 * codecs and, for a requested codec, returns a hardware encoder wrapped with software fallback
 * when both factories can build one, or whichever single encoder exists otherwise. Hardware codecs
 * whose names match the disallowed list are filtered out through a predicate handed to the
 * hardware factory.
 */
package fm.here.webrtc.rtc.media

import android.media.MediaCodecInfo
import org.webrtc.EglBase
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoEncoderFallback

class HereVideoEncoderFactory(
    eglContext: EglBase.Context,
    enableIntelVp8Encoder: Boolean,
    enableH264HighProfile: Boolean
) : VideoEncoderFactory {
    private val softwareVideoEncoderFactory: SoftwareVideoEncoderFactory =
        SoftwareVideoEncoderFactory()
    private val hardwareVideoEncoderFactory: HardwareVideoEncoderFactory

    init {
        // isCodecAllowed is handed to the hardware factory as its codec filter, so excluded
        // hardware codecs are left out of its list.
        hardwareVideoEncoderFactory = HardwareVideoEncoderFactory(
            eglContext,
            enableIntelVp8Encoder,
            enableH264HighProfile,
            ::isCodecAllowed
        )
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        return allSupportedCodecs
    }

    /**
     * Returns null when neither factory supports the requested codec.
     */
    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        val softEnc: VideoEncoder? = softwareVideoEncoderFactory.createEncoder(info)
        val hardEnc: VideoEncoder? = hardwareVideoEncoderFactory.createEncoder(info)
        if (hardEnc != null && softEnc != null) {
            // Both hardware and software supported, wrap it in a software fallback
            return VideoEncoderFallback(softEnc, hardEnc)
        }
        return hardEnc ?: softEnc
    }

    /**
     * Case-sensitive substring match on the MediaCodec name, so any name containing a listed entry
     * anywhere is rejected.
     */
    private fun isCodecAllowed(info: MediaCodecInfo): Boolean {
        for (codec in DisallowedHardwareCodecs) {
            if (info.name.contains(codec)) {
                return false
            }
        }
        return true
    }

    /**
     * Computed once on first use; toSet removes codecs reported by both factories, relying on
     * VideoCodecInfo equality.
     */
    private val allSupportedCodecs: Array<VideoCodecInfo> by lazy {
        softwareVideoEncoderFactory.supportedCodecs.plus(
            hardwareVideoEncoderFactory.supportedCodecs
        ).toSet().toTypedArray()
    }

    companion object {
        // Hardware codecs whose name contains any of these are not used.
        private val DisallowedHardwareCodecs = arrayOf("hisi")
    }
}

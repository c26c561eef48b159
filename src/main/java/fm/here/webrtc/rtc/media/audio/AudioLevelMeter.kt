package fm.here.webrtc.rtc.media.audio

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import org.webrtc.AudioTrackSink
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Level of the latest 16-bit PCM buffer: its peak amplitude as a fraction of full scale, e.g. a
 * peak of 16384 gives 0.5. The served WebRTC package has no level getter on the audio device
 * module or on a remote AudioTrack, so the level is measured here from the samples WebRTC hands
 * out: recorded microphone samples as the module's SamplesReadyCallback, remote track audio as a
 * track sink. Other sample formats leave the level unchanged.
 */
class AudioLevelMeter : JavaAudioDeviceModule.SamplesReadyCallback, AudioTrackSink {
    @Volatile
    var level: Float = 0f
        private set

    override fun onWebRtcAudioRecordSamplesReady(samples: JavaAudioDeviceModule.AudioSamples) {
        if (samples.audioFormat == android.media.AudioFormat.ENCODING_PCM_16BIT) {
            level = peakLevel(ByteBuffer.wrap(samples.data))
        }
    }

    override fun onData(
        audioData: ByteBuffer,
        bitsPerSample: Int,
        sampleRate: Int,
        numberOfChannels: Int,
        numberOfFrames: Int,
        absoluteCaptureTimestampMs: Long,
    ) {
        if (bitsPerSample == 16) level = peakLevel(audioData.duplicate())
    }

    private fun peakLevel(buffer: ByteBuffer): Float {
        val samples = buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
        var peak = 0
        while (samples.hasRemaining()) peak = maxOf(peak, abs(samples.get().toInt()))
        return (peak / 32_768f).coerceIn(0f, 1f)
    }
}

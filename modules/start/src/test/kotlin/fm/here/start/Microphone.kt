package fm.here.start

import android.media.AudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.WeakHashMap
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The phone's microphone, behind the host's AudioRecord (Robolectric's ShadowAudioRecord takes its samples): from
 * [hear], it hears the samples of a WAV file (16-bit PCM; its channels mixed) as they play in real time, then silence
 * again. A recording reads what was heard since its last read, at its own rate in each of its channels, up to what it
 * asks for (what it did not read in time is dropped, as an overrun drops it); short reads, as the app makes.
 */
object Microphone {
    private class Sound(val samples: ShortArray, val rate: Float, val start: Long) {
        fun at(time: Long) = samples.getOrElse(((time - start) * rate / 1e9).toInt()) { 0 }
    }

    @Volatile private var sound = Sound(ShortArray(0), 1f, 0L)
    private val recordings = Collections.synchronizedMap(WeakHashMap<AudioRecord, Recording>())

    /** From now on the microphone hears [wav], then silence. */
    fun hear(wav: File) {
        val (format, bytes) = AudioSystem.getAudioInputStream(wav).use { it.format to it.readAllBytes() }
        require(format.encoding == AudioFormat.Encoding.PCM_SIGNED && format.sampleSizeInBits == 16) { "$wav: not 16-bit PCM ($format)" }
        val data = ByteBuffer.wrap(bytes).order(if (format.isBigEndian) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val channels = format.channels
        val samples = ShortArray(data.limit() / channels) { frame ->
            ((0 until channels).sumOf { data[frame * channels + it].toInt() } / channels).toShort()
        }
        sound = Sound(samples, format.sampleRate, System.nanoTime())
        ShadowAudioRecord.setSourceProvider { record -> recordings.getOrPut(record) { Recording(record) } }
    }

    private class Recording(private val record: AudioRecord) : ShadowAudioRecord.AudioRecordSource {
        private var heard = System.nanoTime()

        override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            val channels = record.channelCount
            val frame = 1e9 / record.sampleRate
            val frames = size / channels
            if (blocking) while (System.nanoTime() - heard < frames * frame) Thread.sleep(5)
            val now = System.nanoTime()
            heard = maxOf(heard, now - (frames * frame).toLong())
            val count = minOf(frames, ((now - heard) / frame).toInt())
            val sound = sound
            for (i in 0 until count) {
                buffer.fill(sound.at(heard + (i * frame).toLong()), offset + i * channels, offset + (i + 1) * channels)
            }
            heard += (count * frame).toLong()
            return count * channels
        }
    }
}

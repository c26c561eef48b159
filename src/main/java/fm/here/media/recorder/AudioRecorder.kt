/*
 * Records mono AAC audio from the microphone into an .m4a temp file under the app cache.
 * startRecording builds the file and a MediaRecorder on the IO dispatcher and stamps the start
 * time. stopRecording releases the recorder and returns the file, which stays referenced until
 * deleteRecording removes it. Amplitude and duration read the same shared state and fall back to
 * zero when idle.
 */
package fm.here.media.recorder

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import fm.here.base.util.hasPermission
import java.io.File
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import timber.log.Timber

@Suppress("MagicNumber", "TooGenericExceptionCaught")
class AudioRecorder(
  private val context: Context,
  private val clock: Clock,
  private val ioDispatcher: CoroutineDispatcher,
) {

  private var audioFile: File? = null
  private var mediaRecorder: MediaRecorder? = null
  private var startedAt: Instant? = null
  suspend fun startRecording(): Unit =
    withContext(ioDispatcher) {
      // Without the permission it returns silently, and no recorder or file is created.
      if (!context.hasPermission(Manifest.permission.RECORD_AUDIO)) return@withContext

      // A second start stops the running recorder and deletes its file before replacing both.
      mediaRecorder?.run {
        log.w("Audio recording already in progress, stopping and starting a new one")
        stopRecording()
        audioFile?.delete()
      }

      // create folder for the file
      val cacheDir = File(context.cacheDir, CACHE_SUB_DIR)
      cacheDir.mkdir()
      audioFile = File.createTempFile("audioRecord", ".m4a", cacheDir)
      audioFile?.createNewFile()

      mediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          MediaRecorder(context)
        } else {
          @Suppress("DEPRECATION")
          MediaRecorder()
        }

      mediaRecorder?.apply {
        setAudioSource(MediaRecorder.AudioSource.MIC)
        // MediaRecorder needs the audio source, then the output format, then the encoder in this
        // order, and prepare must come after all setters.
        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        setOutputFile(audioFile!!.absolutePath)
        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        setAudioChannels(AUDIO_CHANNELS)
        setAudioSamplingRate(AUDIO_SAMPLE_RATE)
        setAudioEncodingBitRate(AUDIO_BITRATE)
        setOnErrorListener { _, what, extra -> log.e("Error while recording audio: code: $what extra: $extra") }
        try {
          prepare()
          start()
        } catch (e: Exception) {
          release()
          mediaRecorder = null
          audioFile?.delete()
          audioFile = null
          throw e
        }

        // This is set only after start succeeds, so the duration stays zero for a failed start.
        startedAt = clock.now()
      }
    }

  fun getAmplitude(): Int {
    return try {
      // maxAmplitude is the peak since the previous call, so each poll resets it.
      mediaRecorder?.maxAmplitude ?: 0
    } catch (e: Throwable) {
      // handle this error scenario if the recorder hasn't started just yet
      log.w("Amplitude requested before starting the recording")
      0
    }
  }

  suspend fun deleteRecording() =
    withContext(ioDispatcher) {
      audioFile?.delete()
      audioFile = null
    }

  fun getRecordingDuration(): Duration = startedAt?.let { clock.now() - it } ?: Duration.ZERO

  fun stopRecording(): File? {
    try {
      mediaRecorder?.stop()
    } catch (e: RuntimeException) {
      log.w(e, "Failed to stop recording")
    }
    startedAt = null
    mediaRecorder?.reset()
    mediaRecorder?.release()
    mediaRecorder = null
    return audioFile
  }

  companion object {
    private const val CACHE_SUB_DIR = "audio_records"
    private const val AUDIO_CHANNELS = 1
    private const val AUDIO_SAMPLE_RATE = 16_000
    private const val AUDIO_BITRATE = 16_000

    private val log
      get() = Timber.tag("AudioRecorder")
  }
}

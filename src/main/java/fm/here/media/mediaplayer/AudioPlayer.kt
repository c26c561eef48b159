/*
 * Wraps a lazily built platform MediaPlayer for audio and publishes its progress as a
 * MediaPlaybackState flow. The public calls check the current state before they touch the player,
 * and the player's listeners move the state on: load sets Loading, the prepared listener sets
 * Ready, and startPlayback sets Playing. A play request made before preparation ends is kept in
 * playWhenReady and carried out by the prepared listener. A seek made before preparation is kept
 * in playStartPosition and applied when playback starts.
 */
package fm.here.media.mediaplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class AudioPlayer(
    private val context: Context
) : AutoCloseable {

    companion object {
        // Timber.tag only applies to the next log call, so a tagged tree is fetched on every access.
        private val log: Timber.Tree
            get() = Timber.tag("AudioPlayer")
    }

    var replay: Boolean = false
    private var currentMediaUri: Uri? = null
    private var playWhenReady: Boolean = false

    /**
     * The player and its listeners exist only from the first access by a method or by the volume
     * setter, which is always after construction, so the listeners can rely on state being set.
     */
    private val mediaPlayer by lazy {
        MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setOnPreparedListener {
                state.value = MediaPlaybackState.Ready
                // A pending play is carried out once and then cleared, so a later preparation does
                // not start on its own.
                if (playWhenReady) {
                    startPlayback()
                    playWhenReady = false
                }
            }
            setOnSeekCompleteListener {
                // A seek restarts the player only if the state says it was playing, so a seek
                // while Ready leaves it paused.
                if (state.value == MediaPlaybackState.Playing) {
                    start()
                }
            }
            setOnCompletionListener {
                state.value = MediaPlaybackState.Ready
                // This resolves to the class's seekTo, and since the state is now Ready the player
                // rewinds at once, so replay or the next play starts from zero.
                seekTo(Duration.ZERO)
                if (replay) {
                    startPlayback()
                }
            }
            setOnBufferingUpdateListener { _, percent ->
                if (percent < 100) {
                    state.value = MediaPlaybackState.Loading(percent)
                } else {
                    state.value = if (isPlaying) MediaPlaybackState.Playing else MediaPlaybackState.Ready
                }
            }
            setOnErrorListener { _, what, extra ->
                val throwable = Throwable(readableError(what, extra))

                log.w("Error while playing: $currentMediaUri")
                log.e(throwable)

                state.value = MediaPlaybackState.Error(throwable)
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                true
            }
        }
    }

    /**
     * The value is kept here and applied again in startPlayback. Setting it also creates the
     * player.
     */
    var volume: Float = 1f
        set(value) {
            mediaPlayer.setVolume(value, value)
            field = value
        }

    private val state = MutableStateFlow<MediaPlaybackState>(MediaPlaybackState.Idle)
    fun observe(): StateFlow<MediaPlaybackState> = state

    fun play(uri: Uri) {
        // For another URI the old media's prepared or loading state is dropped. Example: play(a)
        // then play(b) resets to Idle, fails both checks below and goes to load(b) with
        // playWhenReady set.
        if (currentMediaUri != uri) {
            reset()
            state.value = MediaPlaybackState.Idle
        }

        if (state.value.isPrepared) {
            startPlayback()
        } else if (state.value !is MediaPlaybackState.Loading) {
            load(uri)
            playWhenReady = true
        } else {
            // While already loading, only the flag is set, so prepareAsync is not called a second
            // time.
            playWhenReady = true
        }
    }

    fun pause() {
        // Buffering updates can replace Playing with Loading while the player runs, so pause is
        // also allowed in that case.
        val buffering = state.value is MediaPlaybackState.Loading && mediaPlayer.isPlaying
        if (state.value != MediaPlaybackState.Playing && !buffering) {
            return
        }

        mediaPlayer.pause()
        state.value = MediaPlaybackState.Ready
    }

    /**
     * A seek asked for before preparation; ZERO means none is pending.
     */
    private var playStartPosition: Duration = Duration.ZERO
    fun seekTo(duration: Duration) {
        playStartPosition = duration
        if (state.value.isPrepared) {
            // From API 26 the player can seek to the closest frame with a long offset, while older
            // versions take an int of milliseconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(duration.inWholeMilliseconds, MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer.seekTo(duration.inWholeMilliseconds.toInt())
            }
            playStartPosition = Duration.ZERO
        }
    }

    val currentPlaytime: Duration
        get() = mediaPlayer.currentPosition.milliseconds

    val mediaDuration: Duration
        get() = mediaPlayer.duration.milliseconds

    override fun close() {
        mediaPlayer.release()
    }

    /**
     * Calling load alone prepares without playing. The state stays Loading(0) until buffering or
     * the prepared listener changes it.
     */
    fun load(uri: Uri) {
        reset()
        state.value = MediaPlaybackState.Idle
        currentMediaUri = uri

        mediaPlayer.setDataSource(context, uri)
        mediaPlayer.prepareAsync()
        state.value = MediaPlaybackState.Loading(0)
    }

    private fun startPlayback() {
        // The pending seek runs while the state is still Ready, so seekTo really moves the player
        // and clears the pending value before start.
        if (playStartPosition != Duration.ZERO) {
            seekTo(playStartPosition)
        }

        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.start()
        state.value = MediaPlaybackState.Playing
    }

    private fun reset() {
        mediaPlayer.reset()
        state.value = MediaPlaybackState.Idle
    }

    /**
     * For example, MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO gives "MEDIA_ERROR_UNKNOWN:
     * MEDIA_ERROR_IO", and codes not listed become "UNKNOWN".
     */
    private fun readableError(what: Int, extra: Int): String {
        val whatError = when (what) {
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "MEDIA_ERROR_SERVER_DIED"
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> "MEDIA_ERROR_UNKNOWN"
            else -> "UNKNOWN"
        }

        val extraError = when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> "MEDIA_ERROR_IO"
            MediaPlayer.MEDIA_ERROR_MALFORMED -> "MEDIA_ERROR_MALFORMED"
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "MEDIA_ERROR_UNSUPPORTED"
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "MEDIA_ERROR_TIMED_OUT"
            MediaPlayer.MEDIA_ERROR_SYSTEM -> "MEDIA_ERROR_SYSTEM"
            else -> "UNKNOWN"
        }

        return "$whatError: $extraError"
    }
}

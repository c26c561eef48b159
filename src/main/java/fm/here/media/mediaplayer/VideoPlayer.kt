/*
 * Wraps a Media3 ExoPlayer that is built with a ProgressiveMediaSource.Factory from the root Koin
 * scope. It mirrors the player's callbacks into a MediaPlaybackState flow and a video size flow.
 * play either builds and prepares a source for a new URI or resumes the current one, and the
 * listener then moves the state between Loading, Ready, Playing and Error. pause and seekTo set
 * Ready themselves. close detaches the surface and listener before it releases the player.
 */
package fm.here.media.mediaplayer

import android.content.Context
import android.net.Uri
import android.util.Size
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import fm.here.base.koin.getRootScope
import kotlin.LazyThreadSafetyMode
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class VideoPlayer(
    context: Context
) : AutoCloseable {

    companion object {
        // Timber.tag only applies to the next log call, so a tagged tree is fetched on every access.
        private val log: Timber.Tree
            get() = Timber.tag("VideoPlayer")
    }

    var volume: Float
        get() = exoPlayer.volume
        set(value) {
            exoPlayer.volume = value
        }

    /**
     * Repeat mode ONE loops the item, so pausing at the end is switched off while replaying and
     * switched on otherwise, which lets the listener rewind.
     */
    var replay: Boolean
        get() = exoPlayer.repeatMode != Player.REPEAT_MODE_OFF
        set(value) {
            exoPlayer.repeatMode = if (value) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            exoPlayer.pauseAtEndOfMediaItems = !value
        }

    private var currentMediaUri: Uri? = null

    /**
     * The factory is first used by the exoPlayer initializer below, so it is resolved during
     * construction.
     */
    private val mediaSourceFactory: ProgressiveMediaSource.Factory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getRootScope().get<ProgressiveMediaSource.Factory>()
    }

    private val exoPlayerListener = object : Player.Listener {
        override fun onVideoSizeChanged(size: VideoSize) {
            this@VideoPlayer.videoSize.value = Size(size.width, size.height)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Only a pause caused by the end of the item lands here: the player is prepared again
            // and rewound to zero, and the state is Ready.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) {
                exoPlayer.prepare()
                state.value = MediaPlaybackState.Ready
                exoPlayer.seekTo(0)
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Only the start of playback sets Playing; stopping is left to pause, seekTo and the
            // other callbacks.
            if (isPlaying) {
                state.value = MediaPlaybackState.Playing
            }
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            state.value = if (isLoading) {
                // For example, a bufferedPercentage of 35 gives Loading(35). When loading stops,
                // the state follows playWhenReady, not whether frames are actually playing.
                MediaPlaybackState.Loading(exoPlayer.bufferedPercentage)
            } else {
                when (exoPlayer.playWhenReady) {
                    true -> MediaPlaybackState.Playing
                    false -> MediaPlaybackState.Ready
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            state.value = MediaPlaybackState.Error(error)
        }
    }

    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context, mediaSourceFactory)
        .setUseLazyPreparation(true)
        .build()
        .apply {
            // Starts true to match replay being false.
            pauseAtEndOfMediaItems = true
            addListener(exoPlayerListener)
        }

    private val state = MutableStateFlow<MediaPlaybackState>(MediaPlaybackState.Idle)

    fun observe(): StateFlow<MediaPlaybackState> = state

    private val videoSize = MutableStateFlow(Size(0, 0))

    fun videoSize(): StateFlow<Size> = videoSize

    fun play(uri: Uri) {
        // The same URI resumes the existing source without rebuilding it; it is re-prepared only
        // when the player has gone idle.
        if (uri == currentMediaUri) {
            // An idle player, after an error for example, must be prepared again before play has
            // any effect.
            if (exoPlayer.playbackState == Player.STATE_IDLE) {
                exoPlayer.prepare()
            }
            exoPlayer.play()
            return
        }

        currentMediaUri = uri
        val media = MediaItem.Builder()
            .setUri(uri)
            .build()

        val mediaSource = mediaSourceFactory.createMediaSource(media)
        // Replaces any earlier source. Setting playWhenReady starts playback once preparation is
        // done.
        exoPlayer.setMediaSource(mediaSource)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    fun pause() {
        exoPlayer.pause()
        state.value = MediaPlaybackState.Ready
    }

    fun seekTo(duration: Duration) {
        // A seek always stops playback and reports Ready. The seek itself is only issued in
        // STATE_READY, so it is not made while idle or buffering.
        exoPlayer.playWhenReady = false
        state.value = MediaPlaybackState.Ready
        if (exoPlayer.playbackState == Player.STATE_READY) {
            exoPlayer.seekTo(duration.inWholeMilliseconds)
        }
    }

    val currentPlaytime: Duration
        get() = exoPlayer.currentPosition.milliseconds

    val mediaDuration: Duration
        get() = exoPlayer.duration.milliseconds

    fun setSurface(surface: Surface) {
        exoPlayer.setVideoSurface(surface)
    }

    override fun close() {
        // The surface and the listener are detached before release, so no callback updates the
        // flows afterwards.
        exoPlayer.clearVideoSurface()
        exoPlayer.removeListener(exoPlayerListener)
        exoPlayer.release()
    }
}

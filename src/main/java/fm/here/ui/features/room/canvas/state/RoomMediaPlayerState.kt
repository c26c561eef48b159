package fm.here.ui.features.room.canvas.state

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import fm.here.base.coroutines.tickerFlow
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.core.features.youtube.data.YouTubeVideoItem
import fm.here.ui.features.board.state.BoardViewportState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Plays the video of a media player element in the room's web player, in step with the other
 * members: the element holds the shared playback (state, time and when it was set), a local play,
 * pause or seek is sent as [RoomMediaPlayerUpdatableData], and changes from others are applied to
 * the player.
 *
 * The page at [mediaPlayerUrl] drives the player. It reports through the `HereMediaPlayer`
 * JavaScript interface (`onReady(durationSeconds, isLive)`, `onStateChange(state)` with a
 * [BoardElement.PlayerState] name, `onTime(seconds)`) and takes commands on `window.player`
 * (`load(videoId, seconds, play)`, `play()`, `pause()`, `seekTo(seconds)`, `setVolume(volume)`).
 */
@Stable
class RoomMediaPlayerState(
    val webViewState: WebViewState,
    val mediaPlayerUrl: String,
    private val clock: Clock,
    private val coroutineScope: CoroutineScope,
    private val setYouTubeVideo: (YouTubeSearchResult) -> Unit,
    private val updateMediaPlayerData: (RoomMediaPlayerUpdatableData, BoardElementId) -> Unit,
    private val userId: UserId,
    private val viewportState: BoardViewportState,
    private val webViewOrigin: Url,
    private val youTubeSearchRepository: YouTubeSearchRepository,
    element: BoardElement.MediaPlayer,
    private val webViewRef: MutableState<HereWebView?>,
) {
    private var element: BoardElement.MediaPlayer by mutableStateOf(element)

    var initialized: Boolean by mutableStateOf(false)
        private set

    var playbackState: BoardElement.PlayerState by mutableStateOf(element.playerState)
        private set

    var isLive: Boolean by mutableStateOf(false)
        private set

    var videoDuration: Duration by mutableStateOf(Duration.ZERO)
        private set

    var currentPlayTimeDuration: Duration by mutableStateOf(expectedPosition(element))
        private set

    var isMediaPlayerSeeking: Boolean by mutableStateOf(false)
        private set

    var suggestedVideos: PersistentList<YouTubeVideoItem> by mutableStateOf(emptyImmutableList())
        private set

    private var mutableVolume by mutableFloatStateOf(1f)

    var volume: Float
        get() = mutableVolume
        set(value) {
            mutableVolume = value.coerceIn(0f, 1f)
            command("setVolume(${mutableVolume})")
        }

    val isBuffering: Boolean get() = playbackState == BoardElement.PlayerState.BUFFERING

    val showYouTubeSuggestions: Boolean
        get() = playbackState == BoardElement.PlayerState.ENDED && element.showSuggestedVideos

    val showWebView: Boolean get() = !showYouTubeSuggestions

    val showSeekBar: Boolean get() = initialized && !isLive

    private var jobs: List<Job> = emptyList()

    /** Takes a new version of the element; playback set by someone else is applied to the player. */
    fun update(element: BoardElement.MediaPlayer) {
        val previous = this.element
        if (previous == element) return
        this.element = element
        if (previous.videoId != element.videoId) {
            suggestedVideos = emptyImmutableList()
            loadVideo()
        } else if (element.changedBy != userId) {
            applyPlayback(element)
        }
    }

    /** Links opened in the player that name a YouTube video put that video on the element. */
    fun onLoadUrl(url: Uri) {
        val videoId = url.getQueryParameter("v") ?: return
        setYouTubeVideo(YouTubeSearchResult(element.id, videoId, ""))
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: HereWebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        webViewRef.value = webView
        jobs = listOf(
            // The player gets the video once the page has loaded.
            coroutineScope.launch {
                FinishedFilterFlow(snapshotFlow { webViewState.loadingState }).collect { loadVideo() }
            },
            // The shown time runs on while playing, between the player's own reports.
            coroutineScope.launch {
                PlayingFilterFlow(tickerFlow(TICK), this@RoomMediaPlayerState).collect {
                    currentPlayTimeDuration = (currentPlayTimeDuration + TICK).coerceAtMost(
                        videoDuration.takeIf { it > Duration.ZERO } ?: Duration.INFINITE
                    )
                }
            },
        )
    }

    fun disposeWebView() {
        jobs.forEach { it.cancel() }
        jobs = emptyList()
        webViewRef.value?.destroy()
        webViewRef.value = null
        initialized = false
    }

    /** A tap on the video plays or pauses it for everyone. */
    fun onVideoTap(offset: Offset) {
        if (!initialized) return
        val next = if (playbackState == BoardElement.PlayerState.PLAYING) {
            BoardElement.PlayerState.PAUSED
        } else {
            BoardElement.PlayerState.PLAYING
        }
        setPlayback(next, currentPlayTimeDuration)
    }

    /** Passes a tap on to the page itself, for its own controls. */
    fun onWebViewTap(offset: Offset) {
        webViewRef.value?.performTap(offset, clock.now())
    }

    fun onSuggestionSelected(item: YouTubeVideoItem) {
        setYouTubeVideo(YouTubeSearchResult(element.id, item.videoId, item.videoTitle))
    }

    fun replay() {
        setPlayback(BoardElement.PlayerState.PLAYING, Duration.ZERO)
    }

    /** The seek bar is being dragged to [seconds]; the player seeks once the drag ends. */
    fun playerProgressUpdated(seconds: Float) {
        isMediaPlayerSeeking = true
        currentPlayTimeDuration = seconds.toDouble().seconds
    }

    fun playerProgressChangeFinished() {
        isMediaPlayerSeeking = false
        val state = when (playbackState) {
            BoardElement.PlayerState.BUFFERING, BoardElement.PlayerState.ENDED -> BoardElement.PlayerState.PLAYING
            else -> playbackState
        }
        setPlayback(state, currentPlayTimeDuration)
    }

    private fun setPlayback(state: BoardElement.PlayerState, position: Duration) {
        playbackState = state
        currentPlayTimeDuration = position
        applyToPlayer(state, position)
        val now = clock.now().toEpochMilliseconds() / 1000.0
        updateMediaPlayerData(
            RoomMediaPlayerUpdatableData(state, position.inWholeMilliseconds / 1000f, now, userId),
            element.id,
        )
    }

    private fun applyPlayback(element: BoardElement.MediaPlayer) {
        playbackState = element.playerState
        currentPlayTimeDuration = expectedPosition(element)
        applyToPlayer(element.playerState, currentPlayTimeDuration)
        if (showYouTubeSuggestions && suggestedVideos.isEmpty()) loadSuggestions()
    }

    private fun applyToPlayer(state: BoardElement.PlayerState, position: Duration) {
        command("seekTo(${position.inWholeMilliseconds / 1000.0})")
        when (state) {
            BoardElement.PlayerState.PLAYING -> command("play()")
            else -> command("pause()")
        }
    }

    private fun loadVideo() {
        val element = element
        val play = element.playerState == BoardElement.PlayerState.PLAYING
        command("load('${element.videoId.replace("'", "")}', ${expectedPosition(element).inWholeMilliseconds / 1000.0}, $play)")
    }

    private fun loadSuggestions() {
        val videoId = element.videoId
        coroutineScope.launch {
            suggestedVideos = youTubeSearchRepository.findSuggestedVideosByCategory(videoId, SUGGESTION_COUNT)
        }
    }

    /** Where the shared playback is now: playing videos moved on since the time was set. */
    private fun expectedPosition(element: BoardElement.MediaPlayer): Duration {
        val setAt = element.currentMediaTime.toDouble().seconds
        if (element.playerState != BoardElement.PlayerState.PLAYING) return setAt
        val elapsed = (clock.now().toEpochMilliseconds() / 1000.0 - element.timestamp).coerceAtLeast(0.0)
        return setAt + elapsed.seconds
    }

    private fun command(script: String) {
        webViewRef.value?.evaluateJavascript("window.player && window.player.$script", null)
    }

    /** Reports from the page; they arrive off the main thread and are applied on it. */
    private inner class Bridge {
        @JavascriptInterface
        fun onReady(durationSeconds: Double, live: Boolean) {
            coroutineScope.launch {
                videoDuration = durationSeconds.seconds
                isLive = live
                initialized = true
                command("setVolume($mutableVolume)")
            }
        }

        @JavascriptInterface
        fun onStateChange(state: String) {
            coroutineScope.launch {
                playbackState = BoardElement.PlayerState.entries.firstOrNull { it.name == state }
                    ?: BoardElement.PlayerState.UNKNOWN
                if (showYouTubeSuggestions && suggestedVideos.isEmpty()) loadSuggestions()
            }
        }

        @JavascriptInterface
        fun onTime(seconds: Double) {
            coroutineScope.launch {
                if (!isMediaPlayerSeeking) currentPlayTimeDuration = seconds.seconds
            }
        }
    }

    private companion object {
        const val BRIDGE_NAME = "HereMediaPlayer"
        const val SUGGESTION_COUNT = 6
        val TICK = 500.milliseconds
    }
}

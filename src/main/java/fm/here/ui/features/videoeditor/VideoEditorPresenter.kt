/*
 * Drives a video trimming sheet in Compose. It plays the sheet's video, loads thumbnails and the
 * aspect ratio, and keeps the trim bounds in remembered state. While the video plays, a polling
 * flow reads the play position every 50 ms and seeks back to the trim start whenever the position
 * leaves the trim window. UI events come in through the returned State's send callback, which
 * pauses, seeks or resumes the player. Export runs the editor on the injected scope, then pops the
 * navigator. Playback starts once on first composition, and the player is closed when the
 * presenter leaves composition.
 */
package fm.here.ui.features.videoeditor

import android.graphics.Bitmap
import android.view.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.tickerFlow
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.media.mediaplayer.MediaPlaybackState
import fm.here.media.mediaplayer.VideoPlayer
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class VideoEditorPresenter(
    private val screen: VideoEditorSheet,
    private val coroutineScope: CoroutineScope,
    private val videoPlayer: VideoPlayer,
    private val navigator: Navigator,
    private val videoEditor: fm.here.media.videoeditor.VideoEditor,
) : Presenter<VideoEditor.State> {

    @Composable
    override fun present(): VideoEditor.State {
        val mediaPlayerState by rememberStateFlowAsState { videoPlayer.observe() }

        // State for the video thumbnails, ordered by their timestamp
        val bitmaps by retainedFlowState(emptyImmutableList<Bitmap>()) {
            // Thumbnails arrive as a keyed map, and toSortedMap orders the bitmaps by ascending
            // key. Each emission replaces the whole list.
            videoEditor.getThumbnails(THUMBNAIL_COUNT, THUMBNAIL_SIZE)
                .map { it.toSortedMap().values.toImmutableList() }
        }
        val aspectRatio by rememberStateFlowAsState {
            videoPlayer.videoSize()
                .mapState { it.width.coerceAtLeast(1).toFloat() / it.height.coerceAtLeast(1) }
        }

        // States for tracking the trim start and end durations and the video duration
        var trimStartDuration by remember { mutableStateOf(Duration.ZERO) }
        var trimEndDuration by remember { mutableStateOf(Duration.ZERO) }
        var videoDuration by remember { mutableStateOf(Duration.ZERO) }
        val currentPlayTime by retainedFlowState(0.milliseconds) {
            // snapshotFlow re-emits when the Playing check changes, and filter keeps only true. So
            // each switch into Playing starts a fresh 50 ms ticker through flatMapLatest.
            snapshotFlow { mediaPlayerState is MediaPlaybackState.Playing }
                .filter { it }
                .flatMapLatest { tickerFlow(50.milliseconds) }
                .map { videoPlayer.currentPlaytime }
                .onEach {
                    // For example, with a trim of 5s to 20s, a sampled position of 20.05s causes a
                    // seek back to 5s.
                    if (it > trimEndDuration || it < trimStartDuration) {
                        // Ensure that we keep the play time between the bounds of the trim's start and end.
                        videoPlayer.seekTo(trimStartDuration)
                    }
                }
        }

        var isExporting by remember { mutableStateOf(false) }
        // Read into a local so that the LaunchedEffect below restarts each time the prepared flag
        // flips.
        val isPrepared = mediaPlayerState.isPrepared

        LaunchedEffect(isPrepared) {
            if (mediaPlayerState.isPrepared) {
                // The duration is read only once the player reports it is prepared.
                videoDuration = videoPlayer.mediaDuration

                // Only set the initial trim end duration if it has not been set yet.
                if (trimEndDuration == Duration.ZERO) trimEndDuration =
                    if (videoDuration > MAX_VIDEO_DURATION) MAX_VIDEO_DURATION else videoDuration
            }
        }

        // The Unit key makes this run once when the presenter enters composition.
        LaunchedEffect(Unit) { videoPlayer.play(screen.uri) }
        DisposableEffect(videoPlayer) {
            onDispose { videoPlayer.close() }
        }

        return VideoEditor.State(
            currentPlayTime = currentPlayTime,
            isExporting = isExporting,
            maxTrimDuration = MAX_VIDEO_DURATION,
            playbackState = mediaPlayerState,
            thumbnailCount = THUMBNAIL_COUNT,
            thumbnails = bitmaps,
            videoAspectRatio = aspectRatio,
            videoDuration = videoDuration,
            send = { event ->
                when (event) {
                    is VideoEditor.Event.OnBackClick -> navigator.pop()

                    is VideoEditor.Event.OnExportClick -> {
                        videoPlayer.pause()
                        isExporting = true
                        // Export runs on the injected coroutineScope, not on a composition-bound
                        // scope.
                        coroutineScope.launch {
                            val result = videoEditor.export(
                                frameRate = MAX_VIDEO_FRAMERATE,
                                size = MAX_VIDEO_SIZE,
                                startPosition = trimStartDuration,
                                endPosition = trimEndDuration,
                            )
                            // Both outcomes clear isExporting before popping. Only success passes
                            // the exported value back as a Result.
                            result.onSuccess {
                                isExporting = false
                                navigator.pop(VideoEditor.Result(it))
                            }
                            result.onFailure {
                                isExporting = false
                                navigator.pop()
                            }
                        }
                    }

                    is VideoEditor.Event.OnSeekTo -> {
                        // Pausing first leaves the player stopped on the frame the user picked.
                        videoPlayer.pause()
                        videoPlayer.seekTo(event.seekDuration)
                    }

                    is VideoEditor.Event.OnSurfaceReady -> {
                        // Wraps the event's SurfaceTexture in a new Surface that the player
                        // renders into.
                        videoPlayer.setSurface(Surface(event.surfaceTexture))
                    }

                    is VideoEditor.Event.OnTogglePlayBack -> {
                        // Any state other than Playing resumes playback through play(screen.uri).
                        if (mediaPlayerState == MediaPlaybackState.Playing) {
                            videoPlayer.pause()
                        } else {
                            videoPlayer.play(screen.uri)
                        }
                    }

                    is VideoEditor.Event.OnTrimUpdated -> {
                        // The old start is compared before it is overwritten, to tell which handle
                        // moved. Going from 5..20 to 7..20 seeks to 7s; going from 5..20 to 5..18
                        // seeks to the new end, 18s. The assignments below must stay after this
                        // check.
                        if (trimStartDuration != event.start) {
                            videoPlayer.seekTo(event.start)
                        } else {
                            videoPlayer.seekTo(event.end)
                        }

                        trimStartDuration = event.start
                        trimEndDuration = event.end
                        videoPlayer.pause()
                    }

                    is VideoEditor.Event.OnTrimFinished -> {
                        // When a drag ends, playback restarts from the trim start.
                        videoPlayer.seekTo(trimStartDuration)
                        videoPlayer.play(screen.uri)
                    }
                }
            },
        )
    }

    companion object {
        /**
         * THUMBNAIL_COUNT is passed both to getThumbnails and to the State, so the UI is told the
         * same count it is sent. MAX_VIDEO_DURATION caps the initial trim end and is exposed as
         * maxTrimDuration.
         */
        private const val THUMBNAIL_COUNT = 10
        private const val THUMBNAIL_SIZE = 200
        private const val MAX_VIDEO_FRAMERATE = 30
        private const val MAX_VIDEO_SIZE = 640
        private val MAX_VIDEO_DURATION = 60.seconds
    }
}

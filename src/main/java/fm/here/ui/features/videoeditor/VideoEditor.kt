/*
 * Holds the state, events and result for a video editor screen built on Circuit. The UI reads
 * State snapshots and sends Event values back through State.send. When the screen pops, it hands
 * back a Result that carries a Uri. State.EMPTY is a neutral value to use before any video data
 * exists.
 */
package fm.here.ui.features.videoeditor

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.data.emptyImmutableList
import fm.here.media.mediaplayer.MediaPlaybackState
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.collections.immutable.ImmutableList
import kotlinx.parcelize.Parcelize

object VideoEditor {
    @Parcelize
    data class Result(val uri: Uri) : PopResult

    sealed interface Event : CircuitUiEvent {
        /**
         * Both bounds are Durations measured on the same timeline as videoDuration.
         */
        data class OnTrimUpdated(val start: Duration, val end: Duration) : Event
        data class OnSurfaceReady(val surfaceTexture: SurfaceTexture) : Event
        object OnTrimFinished : Event
        data object OnExportClick : Event
        data object OnTogglePlayBack : Event
        data class OnSeekTo(val seekDuration: Duration) : Event
        data object OnBackClick : Event
    }

    data class State(
        val currentPlayTime: Duration,
        val isExporting: Boolean,
        val maxTrimDuration: Duration,
        val playbackState: MediaPlaybackState,
        val thumbnailCount: Int,
        val thumbnails: ImmutableList<Bitmap>,
        val videoAspectRatio: Float,
        val videoDuration: Duration,
        val send: (Event) -> Unit
    ) : CircuitUiState {
        companion object {
            /**
             * The send lambda does nothing, so any event sent while this placeholder is shown is
             * dropped. The aspect ratio of 1f gives a square layout until the real ratio arrives.
             */
            val EMPTY = State(
                videoAspectRatio = 1f,
                videoDuration = Duration.ZERO,
                currentPlayTime = 0.toDuration(DurationUnit.MILLISECONDS),
                playbackState = MediaPlaybackState.Idle,
                maxTrimDuration = Duration.ZERO,
                thumbnails = emptyImmutableList(),
                isExporting = false,
                thumbnailCount = 0,
                send = {}
            )
        }
    }
}

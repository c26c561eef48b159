/*
 * Holds preview lambdas that render the video editor's content and its playback controls from
 * fixed sample state.
 */
package fm.here.ui.features.videoeditor

import androidx.compose.runtime.Composable

import fm.here.media.mediaplayer.MediaPlaybackState

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

object `ComposableSingletonsVideoEditorUiKt` {
    /**
     * Starts from EMPTY and overrides only the play time and the trim limit, both within
     * videoDuration.
     */
    internal val contentPreview: @Composable () -> Unit = {
        VideoEditorContent(
            VideoEditor.State.EMPTY.copy(
                currentPlayTime = 15.seconds,
                maxTrimDuration = 30.seconds,
                videoDuration = 2.minutes
            )
        )
    }

    /**
     * Renders the controls in the Playing state with sample durations of two minutes and 22
     * seconds and a no-op callback.
     */
    internal val playbackControlsPreview: @Composable () -> Unit = {
        PlaybackControls(
            MediaPlaybackState.Playing,
            2.minutes,
            22.seconds,
            {}
        )
    }
}

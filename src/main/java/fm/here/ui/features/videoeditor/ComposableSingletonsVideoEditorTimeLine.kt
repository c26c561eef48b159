/*
 * Holds a preview lambda that renders the video editor timeline with fixed sample arguments.
 */
package fm.here.ui.features.videoeditor

import androidx.compose.runtime.Composable

import fm.here.core.data.emptyImmutableList

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

object `ComposableSingletonsVideoEditorTimeLineKt` {
    /**
     * Passes 15 and 30 seconds, no-op callbacks, a count of 10, an empty list and one minute.
     */
    internal val timelinePreview: @Composable () -> Unit = {
        VideoEditorTimeline(
            15.seconds,
            30.seconds,
            {},
            { _, _ -> },
            {},
            10,
            emptyImmutableList(),
            1.minutes
        )
    }
}

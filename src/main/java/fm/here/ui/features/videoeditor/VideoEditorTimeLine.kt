/*
 * Renders a video trim timeline: a thumbnail strip with a selection window, a range slider below
 * it, and time labels for the selection's two ends. The selection is one remembered state,
 * selectedRange, stored as fractions of the video length. Drag gestures, taps and the slider all
 * write it, and the strip drawing and the labels read it. Each assignment is converted to
 * Durations through the private Float.times operator and reported via onValueRangeChange, while
 * gestures that start inside the selection report seek positions via onSeekTo instead. The slider
 * keeps its selections between MINIMUM_DURATION and maxTrimDuration.
 */
package fm.here.ui.features.videoeditor

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.core.util.coerceIn
import fm.here.core.util.length
import fm.here.core.util.plus
import fm.here.design.components.RangeSlider
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.LocalTextStyle
import fm.here.design.util.LocalDateTimeFormatter
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Only the slider checks this floor. For a 30 s video, a selection of length 0.009 is 270 ms, so
 * it is dropped without updating state or calling back.
 */
private val MINIMUM_DURATION = 300.milliseconds

/**
 * Takes the playback position and the trim limits as Durations but keeps the selection internally
 * as a 0..1 fraction range. Every reported Duration is a fraction multiplied by videoDuration.
 */
@Composable
fun VideoEditorTimeline(
    currentPlaybackTime: Duration,
    maxTrimDuration: Duration,
    onSeekTo: (Duration) -> Unit,
    onValueRangeChange: (Duration, Duration) -> Unit,
    onValueRangeChangeFinished: () -> Unit,
    thumbnailCount: Int,
    thumbnails: ImmutableList<Bitmap>,
    videoDuration: Duration,
    modifier: Modifier = Modifier
) {
    val totalDuration = videoDuration
    // Duration divided by Duration yields a Double ratio. With maxTrimDuration 15 s and a 30 s
    // video this is 0.5, and a limit longer than the video is capped to 1, the whole clip.
    val maxTrimFraction = (maxTrimDuration / totalDuration).toFloat().coerceAtMost(1f)
    // The initial selection starts at the beginning and is maxTrimFraction long. remember has no
    // keys, so later changes to maxTrimDuration or videoDuration do not reset it.
    var selectedRange by remember { mutableStateOf(0f..maxTrimFraction) }

    Column(modifier = modifier) {
        Column(
            modifier = Modifier.height(48.dp)
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .height(48.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Decided once per drag in onDragStart. It fixes whether the entire drag scrubs
                // the playhead or moves the selection.
                var isSeeking by remember { mutableStateOf(false) }

                Row(
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(Unit) {
                            // Inside pointerInput, size is the Row's pixel size, so each x divided
                            // by size.width is a fraction of the thumbnail strip, in the same 0..1
                            // space as selectedRange.
                            detectHorizontalDragGestures(
                                onDragStart = { offset ->
                                    val newX = offset.x / size.width
                                    isSeeking = selectedRange.contains(newX)
                                },
                                onDragEnd = {
                                    if (!isSeeking) {
                                        // Only selection-moving drags signal completion. A
                                        // scrubbing drag ends without calling
                                        // onValueRangeChangeFinished.
                                        onValueRangeChangeFinished()
                                    }
                                },
                                onHorizontalDrag = { change, dragAmount ->
                                    val newX = change.position.x / size.width
                                    if (isSeeking) {
                                        // The pointer's absolute position, not its delta, picks
                                        // the seek time. A finger at 0.25 of a 30 s strip seeks to
                                        // 7.5 s.
                                        onSeekTo(newX * totalDuration)
                                    }

                                    if (!isSeeking) {
                                        // Turns the pixel delta into a fraction of the strip width
                                        // before it is added to selectedRange through the imported
                                        // plus, then passed through the imported coerceIn against
                                        // 0..1.
                                        val deltaX = dragAmount / size.width
                                        selectedRange = (selectedRange + deltaX).coerceIn(0f..1f)
                                        onValueRangeChange(
                                            selectedRange.start * totalDuration,
                                            selectedRange.endInclusive * totalDuration
                                        )
                                    }
                                }
                            )
                        }
                        .pointerInput(Unit) {
                            // A tap inside the selection seeks there. A tap outside moves the
                            // selection toward the tap.
                            detectTapGestures(
                                onTap = { offset ->
                                    val tapPositionX = offset.x / size.width

                                    if (selectedRange.contains(tapPositionX)) {
                                        onSeekTo(tapPositionX * totalDuration)
                                    } else {
                                        // This is the distance from the selection's center to the
                                        // tap. For the range 0.2..0.5 and a tap at 0.8, it gives
                                        // 0.8 − 0.2 − 0.15 = 0.45.
                                        val deltaX = tapPositionX - selectedRange.start - (selectedRange.length / 2f)
                                        selectedRange = (selectedRange + deltaX).coerceIn(0f..1f)
                                        onValueRangeChange(
                                            selectedRange.start * totalDuration,
                                            selectedRange.endInclusive * totalDuration
                                        )
                                    }
                                }
                            )
                        }
                        .drawWithContent {
                            // Thumbnails are drawn first so the playhead, the dimming and the
                            // handles overlay them.
                            drawContent()

                            // Seeker position line
                            val playheadX = size.width * (currentPlaybackTime / totalDuration).toFloat()
                            // For a playback time of 5 s in a 30 s video, the line sits at width /
                            // 6. It is drawn before the dimming rectangles, so a playhead outside
                            // the selection is shaded by them.
                            drawLine(
                                color = ColorPalette.white,
                                start = Offset(playheadX, 0f),
                                end = Offset(playheadX, size.height),
                                strokeWidth = 2.dp.toPx()
                            )

                            // Dim the areas outside the selection
                            drawRect(
                                color = ColorPalette.halfBlack,
                                size = Size(size.width * selectedRange.start, size.height)
                            )
                            // Covers the strip from the selection's end fraction to the right
                            // edge. The previous rectangle covers from the left edge to its start.
                            drawRect(
                                color = ColorPalette.halfBlack,
                                topLeft = Offset(size.width * selectedRange.endInclusive, 0f),
                                size = Size(size.width * (1f - selectedRange.endInclusive), size.height)
                            )

                            // Selection start and end lines
                            drawLine(
                                color = ColorPalette.herePurple,
                                start = Offset(size.width * selectedRange.start, 0f),
                                end = Offset(size.width * selectedRange.start, size.height),
                                strokeWidth = 4.dp.toPx()
                            )
                            // The end handle mirrors the start handle at endInclusive. Both are 4
                            // dp wide, twice the playhead's stroke.
                            drawLine(
                                color = ColorPalette.herePurple,
                                start = Offset(size.width * selectedRange.endInclusive, 0f),
                                end = Offset(size.width * selectedRange.endInclusive, size.height),
                                strokeWidth = 4.dp.toPx()
                            )
                        }
                ) {
                    // key ties each Image to its bitmap so the list can change without reusing
                    // another thumbnail's slot. With an empty list, as in the preview, no weight
                    // is computed.
                    thumbnails.forEach { thumbnail ->
                        key(thumbnail) {
                            // Each image gets weight 1/thumbnailCount, which splits the row into
                            // thumbnailCount equal shares. Because fill is false, an image may
                            // take less than its share.
                            Image(
                                bitmap = thumbnail.asImageBitmap(),
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .weight(1f / thumbnailCount, fill = false)
                                    .fillMaxHeight()
                            )
                        }
                    }
                }
            }

            // The slider edits the same fraction range as the strip's gestures, so moving either
            // one moves the other.
            RangeSlider(
                value = selectedRange,
                onValueChange = { newRange ->
                    val newLength = newRange.endInclusive - newRange.start
                    val deltaTrimDuration = newLength - maxTrimFraction

                    if (newLength * totalDuration >= MINIMUM_DURATION) {
                        // The new selection is longer than allowed by deltaTrimDuration. The
                        // handle that did not move is pulled along by that amount, so the length
                        // comes back to maxTrimFraction.
                        if (deltaTrimDuration > 0f) {
                            if (newRange.endInclusive > selectedRange.endInclusive) {
                                // With a limit of 0.5, moving the end from 0.7 to 0.8 of 0.2..0.7
                                // gives 0.2..0.8. This is 0.1 too long, so the start follows to
                                // 0.3, giving 0.3..0.8.
                                selectedRange = (newRange.start + deltaTrimDuration)..newRange.endInclusive
                            } else if (newRange.start < selectedRange.start) {
                                // With a limit of 0.5, moving the start of 0.2..0.7 to 0.1 gives
                                // 0.1..0.7. The end is pulled back by 0.1, giving 0.1..0.6.
                                selectedRange = newRange.start..(newRange.endInclusive - deltaTrimDuration)
                            }
                        } else {
                            selectedRange = newRange
                        }

                        // This also runs when an over-long range matched neither branch. In that
                        // case the unchanged selection is reported again.
                        onValueRangeChange(
                            selectedRange.start * totalDuration,
                            selectedRange.endInclusive * totalDuration
                        )
                    }
                },
                onValueChangeFinished = { onValueRangeChangeFinished() },
                activeColor = ColorPalette.herePurple,
                inactiveColor = ColorPalette.herePurple.copy(alpha = 0.25f)
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        val dateTimeFormatter = LocalDateTimeFormatter.current
        val textMeasurer = rememberTextMeasurer()
        // The right label shows the selection's end time and the left label its start time, each
        // measured so the Canvas can position them.
        val totalDurationText = dateTimeFormatter.formatElapsedTime(
            selectedRange.endInclusive * totalDuration,
        )
        val currentDurationText = dateTimeFormatter.formatElapsedTime(selectedRange.start * totalDuration)
        val textStyle = LocalTextStyle.current.copy(
            color = ColorPalette.white,
            fontSize = 10.sp
        )
        val totalDurationMeasure = textMeasurer.measure(totalDurationText, textStyle)
        val currentDurationMeasure = textMeasurer.measure(currentDurationText, textStyle)

        Canvas(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth()
        ) {
            val width = size.width
            // The start label's right edge is placed at the start handle. The clamp keeps room for
            // both labels. With a width of 300, a start of 0 and a label 40 wide, −40 becomes 0.
            val currentTimeOffset = (selectedRange.start * width - currentDurationMeasure.size.width)
                .coerceIn(0f, width - currentDurationMeasure.size.width - totalDurationMeasure.size.width)

            translate(left = currentTimeOffset, top = 0f) {
                drawText(currentDurationMeasure)
            }

            // The end label's left edge is placed at the end handle. The clamp keeps it right of
            // the start label's width and fully inside the canvas.
            val durationOffset = (selectedRange.endInclusive * width)
                .coerceIn(currentDurationMeasure.size.width.toFloat(), width - totalDurationMeasure.size.width)

            translate(left = durationOffset, top = 0f) {
                drawText(totalDurationMeasure)
            }
        }
    }
}

/**
 * Long milliseconds times Float gives a Float, and toInt truncates it to whole milliseconds. For
 * example, 0.5 × 30 s gives 15000 ms, and 0.33335 × 1 s gives 333 ms.
 */
private operator fun Float.times(duration: Duration): Duration = (duration.inWholeMilliseconds * this).toInt().milliseconds

@Preview
@Composable
private fun VideoEditorTimeLinePreview() = PreviewSurface(color = ColorPalette.darkPurple) {
    // Uses an empty thumbnail list with thumbnailCount 0 and a 15 s limit on a 30 s clip, so the
    // initial selection covers the first half.
    VideoEditorTimeline(
        currentPlaybackTime = 5.seconds,
        maxTrimDuration = 15.seconds,
        onSeekTo = {},
        onValueRangeChange = { _, _ -> },
        onValueRangeChangeFinished = {},
        thumbnailCount = 0,
        thumbnails = persistentListOf(),
        videoDuration = 30.seconds
    )
}

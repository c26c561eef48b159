/*
 * Draws amplitude samples as a row of vertical bars on a Canvas, fed by an AudioWaveformState.
 * While drawing, it works out how many bars fit the width and writes that count back into the
 * state. The state uses the count to reduce its samples to one value per bar, scaled from 0 to 1.
 * Those values are drawn in one color, and any slots left over are filled in a second color at the
 * height of the latest sample.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fm.here.core.data.toImmutableList
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

@Composable
fun AudioWaveform(
    state: AudioWaveformState,
    amplitudeWidth: Dp,
    amplitudeGap: Dp,
    minAmplitudeHeight: Dp,
    modifier: Modifier = Modifier,
) {
    Canvas(
        modifier = modifier,
    ) {
        val width = size.width
        val height = size.height
        val aw = amplitudeWidth.toPx()
        val ag = amplitudeGap.toPx()
        val minAmpHeight = minAmplitudeHeight.toPx()
        // Each end of a bar can grow by this much beyond the minimum, so a value of 1 spans the
        // full height.
        val half = (height - minAmpHeight) / 2
        val minTopY = (height - minAmpHeight) / 2f
        val minBottomY = (height + minAmpHeight) / 2f

        // Writing this count during drawing changes the derived list read below. For example,
        // width 100px with 2px bars and 2px gaps gives (100-2)/4 = 24 lines.
        state.lineCount = ((width - ag) / (aw + ag)).toInt()
        state.maxAmplitudesList.forEachIndexed { index, amp ->
            val step = state.lineCount - index
            val a = half * amp
            // This is the bar's center. With 2px bars and 2px gaps, step 24 gives 24*4-1 = 95.
            val x = (step * (aw + ag)) - aw / 2
            drawLine(
                color = ColorPalette.hereRed,
                start = Offset(x, minTopY - a),
                end = Offset(x, minBottomY + a),
                strokeWidth = aw,
            )
        }
        val startY = minTopY - (half * state.lastAmp)
        val endY = minBottomY + (half * state.lastAmp)
        // The slots 1..steps at the left are the ones not covered by the list.
        val steps = state.lineCount - state.maxAmplitudesList.size
        if (steps > 0) {
            // Add the last amplitude to remaining bars (if needed)
            for (step in 1..steps) {
                val x = (step * (aw + ag)) - aw / 2
                drawLine(
                    color = ColorPalette.halfRed,
                    start = Offset(x, startY),
                    end = Offset(x, endY),
                    strokeWidth = aw,
                )
            }
        }
    }
}

@Composable
@Preview
private fun AudioWaveformPreview() {
    // The preview uses 100 samples spaced 0.1s apart with levels 0 to 9.
    val amplitudes = List(100) { i -> (15.seconds / 150) * i to Random.nextInt(0, 10) }.toImmutableList()
    val waveformState = remember { AudioWaveformState() }
    amplitudes.forEach { (duration, amplitude) ->
        waveformState.update(duration, amplitude, startDuration = Duration.ZERO)
    }

    PreviewSurface {
        AudioWaveform(
            state = waveformState,
            amplitudeWidth = 2.dp,
            amplitudeGap = 2.dp,
            minAmplitudeHeight = 6.dp,
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
        )
    }
}

package fm.here.ui.features.chats.chat

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class AudioWaveformState {
    private var amplitudes by mutableStateOf(emptyImmutableList<Pair<Duration, Int>>())
    private var maxAmplitude by mutableIntStateOf(0)
    var lineCount by mutableIntStateOf(0)

    @Suppress("unused")
    private var startDuration by mutableStateOf(Duration.ZERO)

    /**
     * Peak per time bucket divided by the overall peak, in order of first appearance. Buckets
     * without samples add no entry. The list stays empty until both a positive peak and a line
     * count exist.
     */
    val maxAmplitudesList by derivedStateOf {
        if (maxAmplitude <= 0 || lineCount <= 0) {
            return@derivedStateOf emptyImmutableList<Float>()
        }

        // Each bar covers 30 s / lineCount. For example, 60 bars give 500 ms buckets, so a sample
        // at 1.2 s lands in bucket 2.
        val step = VISIBLE_DURATION / lineCount
        return@derivedStateOf amplitudes
            .groupBy { (it.first / step).toInt() }
            .values // Now we have one List<Pair<Duration, Int>> per step
            // Then truncate them to a maximum amplitude per step
            .map { stepAmps -> (stepAmps.maxOfOrNull { it.second } ?: 0)   }
            .map { it.toFloat() / maxAmplitude }
            .toImmutableList()
    }

    /**
     * The most recent amplitude relative to the maximum amplitude, or 0 if there is none.
     */
    val lastAmp by derivedStateOf {
        val lastAmplitude = if (maxAmplitude <= 0) null else amplitudes.lastOrNull()
        lastAmplitude?.second?.toFloat()?.div(maxAmplitude) ?: 0f
    }

    /**
     * dropWhile only removes leading entries, so samples must arrive in time order for every one
     * before startDuration to be dropped.
     */
    fun update(currentDuration: Duration, amplitude: Int, startDuration: Duration) {
        // Drop amplitudes that are before startDuration
        amplitudes
            .dropWhile { (duration, _) -> duration < startDuration }
            .let {
                // Then add this new duration to the end
                it + (currentDuration to amplitude)
            }
            .let { amplitudes = it.toImmutableList() }

        // The list was just appended to, so max() never sees it empty. The peak is recomputed
        // here, so it can shrink once old samples are dropped.
        val newMax = amplitudes.asSequence().map { it.second }.max()
        maxAmplitude = newMax

        this.startDuration = startDuration
    }

    companion object {
        /** Time span covered by all lines of the waveform. */
        private val VISIBLE_DURATION = 30.seconds
    }
}

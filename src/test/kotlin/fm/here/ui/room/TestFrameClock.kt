package fm.here.ui.room

import androidx.compose.runtime.MonotonicFrameClock

/** A frame clock whose frames come at once, 16 ms apart, so animations run to their end in a test. */
class TestFrameClock : MonotonicFrameClock {
    private var frameTimeNanos = 0L

    override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
        frameTimeNanos += 16_000_000L
        return onFrame(frameTimeNanos)
    }
}

package fm.here.ui.features.settings

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.delay

import kotlin.time.Duration.Companion.seconds

// Ticks the countdown down once per second until it reaches zero.
internal suspend fun countDownLoop(countDown: MutableIntState) {
  // A count starting at zero or below exits without waiting.
  while (countDown.value > 0) {
    delay(1.seconds)
    countDown.value--
  }
}

/*
 * Suspends the caller for 100 ms each time it is called.
 */
package fm.here.ui.features.profile

import kotlinx.coroutines.delay

internal suspend fun delayOnPageChange(page: Int) {
  delay(100L)
}

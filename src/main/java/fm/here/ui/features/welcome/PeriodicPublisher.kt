/*
 * Calls controller.publish(true) every 20 seconds for as long as joinCurrent(version) returns
 * true.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PeriodicPublisher(
    private val controller: RevivedCallController,
    private val version: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (controller.joinCurrent(version)) {
            delay(20_000L)
            // Checked again after the delay so no publish happens if joinCurrent turned false
            // during the wait.
            if (controller.joinCurrent(version)) controller.publish(true)
        }
    }
}

/*
 * Ends the call with Problem.Connection when a Connecting or Reconnecting status holds for 60
 * seconds without changing. collectLatest cancels the pending timeout as soon as a different
 * status arrives.
 */
package fm.here.ui.features.welcome

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class StatusWatcher(
    private val controller: RevivedCallController,
    private val version: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // distinctUntilChanged stops unrelated state updates that repeat the same status from
        // restarting the 60-second timer.
        StateStatusFlow(controller.mutableState)
            .distinctUntilChanged()
            .collectLatest { status ->
                when (status) {
                    RevivedCallController.Status.Connecting,
                    RevivedCallController.Status.Reconnecting -> {
                        // Give up if the call is still (re)connecting after a minute.
                        delay(60_000L)
                        // Checked after the delay so end is skipped if joinCurrent(version) has
                        // turned false.
                        if (controller.joinCurrent(version)) {
                            controller.end(RevivedCallController.Problem.Connection)
                        }
                    }
                    RevivedCallController.Status.Connected,
                    RevivedCallController.Status.Idle -> Unit
                }
            }
    }
}

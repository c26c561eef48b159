package fm.here.ui.features.welcome

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.FlowCollector

/**
 * STARTED or RESUMED counts, so a paused but visible screen still counts.
 */
private val Lifecycle.isForeground: Boolean
    get() = currentState.isAtLeast(Lifecycle.State.STARTED)

internal class RevivedCallSharingCollector(
    val controller: RevivedCallController,
    val sharingChanged: State<(Boolean) -> Unit>,
    val lifecycle: Lifecycle,
) : FlowCollector<Boolean> {
    override suspend fun emit(sharing: Boolean) {
        // Reads the State on each emit, so the newest callback runs.
        sharingChanged.value(sharing)
        // Sharing stopped while the app is in the background: the call is over.
        if (!sharing && !lifecycle.isForeground) controller.end()
    }
}

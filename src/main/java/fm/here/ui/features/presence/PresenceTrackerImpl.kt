/*
 * Derives two presence signals from the activity tracker. Foreground state follows the resumed
 * set, and the socket-connection signal follows the started set, each kept current by mapping into
 * a StateFlow.
 */
package fm.here.ui.features.presence

import android.app.Activity
import fm.here.base.coroutines.mapState
import fm.here.base.presence.PresenceTracker
import fm.here.ui.HereActivity
import fm.here.uicore.util.ActivityTracker
import kotlinx.coroutines.flow.StateFlow

class PresenceTrackerImpl(private val activityTracker: ActivityTracker) : PresenceTracker {
    companion object {
        private val Set<Activity>.containsHereActivity: Boolean
            get() = any { it is HereActivity }
    }

    // In the foreground only while one of the resumed activities is a HereActivity.
    override val isInForeground: StateFlow<Boolean> =
        activityTracker.resumed.mapState { it.containsHereActivity }

    /**
     * True whenever at least one activity of any type is started, so an empty started set turns
     * the signal off.
     */
    override val shouldHaveSocketConnection: StateFlow<Boolean> =
        activityTracker.started
            .mapState { it.isNotEmpty() }
}

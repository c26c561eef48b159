package fm.here.base.presence

import kotlinx.coroutines.flow.StateFlow

/** Track user presence/foreground state. */
interface PresenceTracker {
    /** Is the user app in the foreground or doing something that qualifies as such? */
    val isInForeground: StateFlow<Boolean>

    /** We should ideally have a socket connection open. */
    val shouldHaveSocketConnection: StateFlow<Boolean>
}

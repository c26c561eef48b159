/*
 * Lowercases each room join mode, UNKNOWN included, into the string reported to analytics.
 */
package fm.here.analytics.util

import fm.here.core.features.room.data.Room.JoinMode

val JoinMode.serialName
    get() = when (this) {
        JoinMode.GROUP -> "group"
        JoinMode.OPEN -> "open"
        JoinMode.WAITLIST -> "waitlist"
        JoinMode.UNKNOWN -> "unknown"
    }

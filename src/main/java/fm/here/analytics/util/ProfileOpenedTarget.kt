/*
 * Labels whether the opened profile belongs to self, a friend or someone else, for analytics.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

internal val Analytics.ProfileTarget.serialName: String
    get() = when (this) {
        Analytics.ProfileTarget.SELF -> "self"
        Analytics.ProfileTarget.FRIEND -> "friend"
        Analytics.ProfileTarget.OTHER -> "other"
    }

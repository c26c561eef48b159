/*
 * Gives the analytics label for each friend response source, either notification or sheet.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.FriendResponseSource.serialName
    get() = when (this) {
        Analytics.FriendResponseSource.NOTIFICATION -> "notification"
        Analytics.FriendResponseSource.SHEET -> "sheet"
    }

/*
 * Module-internal mapping from the source of a friend request to its one-word lowercase analytics
 * label.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

internal val Analytics.FriendRequestSource.serialName: String
    get() = when (this) {
        Analytics.FriendRequestSource.CONTACTS -> "contacts"
        Analytics.FriendRequestSource.SEARCH -> "search"
        Analytics.FriendRequestSource.SUGGESTION -> "suggestion"
    }

/*
 * Maps chat types to capitalised analytics labels, with Group reported under the name "Hub".
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.ChatType.serialName
    get() = when (this) {
        Analytics.ChatType.RoomFeed -> "Room Feed"
        Analytics.ChatType.Dm -> "DM"
        Analytics.ChatType.Group -> "Hub"
    }

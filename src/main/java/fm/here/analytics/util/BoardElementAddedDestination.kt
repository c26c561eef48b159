/*
 * Maps each board-element destination, card or room, to the lowercase string used for it in
 * analytics.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

val Analytics.BoardElementAddedDestination.serialName
    get() = when (this) {
        Analytics.BoardElementAddedDestination.CARD -> "card"
        Analytics.BoardElementAddedDestination.ROOM -> "room"
    }

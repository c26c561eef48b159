/*
 * Module-internal mapping from the clicked lobby dial target to its analytics string. Each of the
 * six targets has a distinct label.
 */
package fm.here.analytics.util

import fm.here.core.analytics.Analytics

internal val Analytics.LobbyDialButtonClickedTarget.serialName: String
    get() = when (this) {
        Analytics.LobbyDialButtonClickedTarget.OPENED -> "opened"
        Analytics.LobbyDialButtonClickedTarget.CLOSED -> "closed"
        // Multi-word targets become lowercase words separated by spaces, so NEW_GROUP gives "new
        // group".
        Analytics.LobbyDialButtonClickedTarget.NEW_GROUP -> "new group"
        Analytics.LobbyDialButtonClickedTarget.NEW_MESSAGE -> "new message"
        Analytics.LobbyDialButtonClickedTarget.ADD_FRIEND -> "add friend"
        Analytics.LobbyDialButtonClickedTarget.CALL_FRIEND -> "call friend"
    }

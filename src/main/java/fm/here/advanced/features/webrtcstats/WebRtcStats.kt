/*
 * Holds the UI state for the WebRTC stats sheet: the local user's id, profile summaries keyed by
 * user id, and the latest stats, or null.
 */
package fm.here.advanced.features.webrtcstats

import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap

object WebRtcStats {

    data class State(
        val ownUserId: UserId,
        val users: PersistentMap<UserId, UserSummary>,
        val stats: fm.here.core.features.room.data.WebRtcStats?,
    ) : CircuitUiState

}

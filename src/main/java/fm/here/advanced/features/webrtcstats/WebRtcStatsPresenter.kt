/*
 * Builds the state for the WebRTC stats sheet from two independent sources. The four stats streams
 * of WebRtcStatsCollector are merged into one stats value. Separately, the room's presence yields
 * a set of user ids, and the profiles for that set are observed and turned into display summaries.
 * Everything is read as Compose state, so the returned State is rebuilt whenever the stats, the
 * presence or the profiles change.
 */
package fm.here.advanced.features.webrtcstats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableMap
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.data.mapToWebRtcMediaStats
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.retainedFlowState
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.webrtc.rtc.stats.WebRtcStatsCollector

import kotlinx.coroutines.flow.combine

class WebRtcStatsPresenter(
    private val roomId: BoardId,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
    private val webRtcStatsCollector: WebRtcStatsCollector,
) : Presenter<WebRtcStats.State> {
    @Composable
    override fun present(): WebRtcStats.State {
        // Stays null until combine has seen a first value from each of the four flows; after that,
        // any emission from any of them recomputes the stats from the latest four values.
        val stats by retainedFlowState(null) {
            combine(
                webRtcStatsCollector.inboundStreamsStats(),
                webRtcStatsCollector.inboundStatsReport(),
                webRtcStatsCollector.outboundStatsReport(),
                webRtcStatsCollector.outboundScreenStatsReport(),
            ) { inboundStreams, inboundReport, outboundReport, outboundScreenReport ->
                mapToWebRtcMediaStats(inboundStreams, inboundReport, outboundReport, outboundScreenReport)
            }
        }

        val presentUserIds by rememberStateFlowAsState {
            // A missing result becomes an empty set, so the profile lookup starts out asking for
            // no users.
            roomPresenceRepository.observe(roomId)
                .mapState { it.result?.keys ?: emptyImmutableSet() }
        }

        // Passing presentUserIds as the key recreates the profile flow whenever the set of present
        // users changes, for example when someone joins.
        val profiles by rememberStateFlowAsState(presentUserIds) {
            userProfileRepository.observe(presentUserIds).mapState { it.result ?: emptyImmutableMap() }
        }

        val users by remember {
            // derivedStateOf tracks its read of profiles, so users is recomputed only when the
            // profile map changes, not on every recomposition.
            derivedStateOf {
                profiles.mapValues { it.value.toDesign() }.toImmutableMap()
            }
        }

        return WebRtcStats.State(ownUserId = userId, users = users, stats = stats)
    }
}

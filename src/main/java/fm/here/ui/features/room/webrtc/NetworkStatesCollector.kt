/*
 * Forwards each map of per-media-stream network states from an upstream flow into Compose state
 * held by the caller. Every emit hands the raw map, the current board elements, the presenter and
 * the user-keyed networkStates holder to the updateNetworkStates extension on isConnected. The
 * class keeps no state of its own and does nothing beyond that one call.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState
import fm.here.webrtc.data.MediaStream
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStatesCollector(
    private val isConnected: MutableState<Boolean>,
    private val elements: State<PersistentList<BoardElement>>,
    private val presenter: RoomWebRtcPresenter,
    private val networkStates: MutableState<PersistentMap<UserId, NetworkState>>,
) : FlowCollector<PersistentMap<MediaStream, NetworkState>> {

    override suspend fun emit(value: PersistentMap<MediaStream, NetworkState>) {
        isConnected.updateNetworkStates(
            networkStates = networkStates,
            elements = elements,
            connectionStates = value,
            presenter = presenter
        )
    }
}

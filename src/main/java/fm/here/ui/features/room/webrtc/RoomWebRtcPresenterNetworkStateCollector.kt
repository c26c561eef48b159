/*
 * Forwards every NetworkState emission to presentUpdateOwnNetworkState on the presenter, together
 * with the connection, video, own-camera and per-user network state holders it was built with.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.NetworkState

import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no logic of its own; how the state is stored or how a disconnect is handled is decided by
 * the presenter method, which receives the mutable holders.
 */
internal class RoomWebRtcPresenterNetworkStateCollector(
    private val presenter: RoomWebRtcPresenter, private val isConnectedDelegate: MutableState<Boolean>, private val ownCameraElementDelegate: State<BoardElement.Camera?>, private val networkStatesDelegate: MutableState<PersistentMap<UserId, NetworkState>>, private val scope: CoroutineScope, private val isVideoOnDelegate: MutableState<Boolean>
) : FlowCollector<NetworkState> {

    /**
     * Values are passed on in emission order, and the call suspends until the presenter returns,
     * so the upstream flow waits for it.
     */
    override suspend fun emit(value: NetworkState) {

        presenter.`presentUpdateOwnNetworkState`(
            isConnectedDelegate,
            ownCameraElementDelegate,
            networkStatesDelegate,
            scope,
            isVideoOnDelegate,
            value
        )
    }
}

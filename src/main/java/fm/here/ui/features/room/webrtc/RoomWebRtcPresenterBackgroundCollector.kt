/*
 * Handles a map of per-user background flags. When the map marks the local user but background
 * removal is not yet enabled, it asks the presenter to update the clip type of the own camera
 * element. Every other map goes to presentToggleBackgrounds.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.media.snap.data.Lens

import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class RoomWebRtcPresenterBackgroundCollector(
    private val presenter: RoomWebRtcPresenter,
    private val enableBackgroundRemovalDelegate: State<Boolean>,
    private val ownCameraElementDelegate: State<BoardElement.Camera?>,
    private val scope: CoroutineScope,
    private val selectedLensDelegate: MutableState<Lens?>
) : FlowCollector<PersistentMap<UserId, Boolean>> {

    override suspend fun emit(value: PersistentMap<UserId, Boolean>) {

        when {

            // The `== true` test treats a missing entry the same as false, so this branch needs an
            // explicit true stored under presenter.userId.
            value[presenter.userId] == true && !enableBackgroundRemovalDelegate.value -> {

                // With no own camera element the update is skipped, and because this branch has
                // already matched, presentToggleBackgrounds is not called either.
                ownCameraElementDelegate.value?.let {

                    presenter.`presentUpdateClipType`(
                        scope,
                        enableBackgroundRemovalDelegate,
                        selectedLensDelegate,
                        it
                    )
                }
            }

            else -> presenter.`presentToggleBackgrounds`(value)
        }
    }
}

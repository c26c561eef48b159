/*
 * Watches the board elements as Compose snapshot state and reduces them to a map from each
 * camera's creator to whether that camera uses background removal. Each new map goes to a
 * RoomWebRtcPresenterBackgroundCollector built from the presenter, the removal toggle, the own
 * camera, the scope and the selected lens. observe suspends while it collects, so it must run
 * inside a coroutine.
 */
package fm.here.ui.features.room.webrtc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import fm.here.base.data.UserId
import fm.here.core.data.toImmutableMap
import fm.here.core.features.board.data.BoardElement
import fm.here.media.snap.data.Lens

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CoroutineScope

internal class CameraBackgroundRemovalObserver(
  private val elements: State<PersistentList<BoardElement>>,
  private val presenter: RoomWebRtcPresenter,
  private val enableBackgroundRemoval: State<Boolean>,
  private val ownCameraElement: State<BoardElement.Camera?>,
  private val scope: CoroutineScope,
  private val selectedLens: MutableState<Lens?>
) {
  suspend fun observe() {
    // snapshotFlow reruns the lambda when elements.value changes and emits only results that
    // differ from the last one, so an unchanged map is not collected again.
    snapshotFlow { cameraElementsByUser(elements) }.collect(
      RoomWebRtcPresenterBackgroundCollector(
        presenter,
        enableBackgroundRemoval,
        ownCameraElement,
        scope,
        selectedLens
      )
    )
  }

  private fun cameraElementsByUser(
    elements: State<PersistentList<BoardElement>>
  ): PersistentMap<UserId, Boolean> {
    // Cameras without a creator are dropped. If one user created several cameras, associate keeps
    // the last one's flag: two cameras by A, with another clip type and then BACKGROUND_REMOVAL,
    // map A to true.
    return elements.value
      .filterIsInstance<BoardElement.Camera>()
      .filter { it.createdBy != null }
      .associate { it.createdBy!! to (it.clipType == BoardElement.ClipType.BACKGROUND_REMOVAL) }
      .toImmutableMap()
  }
}

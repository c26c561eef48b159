/*
 * Holds a camera element's state together with WebRTC, selection, viewport, configuration and
 * user-lookup state, and draws it by passing the current element from the state holder to
 * CameraElementContent with the caller's modifier.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fm.here.base.data.UserId
import fm.here.core.features.board.data.BoardElement
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomWebRtcState
import fm.here.uicore.config.Config

class CameraElementScope internal constructor(
  val elementState: BoardElementState<BoardElement.Camera>,
  val webRtc: RoomWebRtcState,
  val selectionState: BoardSelectionState,
  val config: Config,
  val viewport: BoardViewportState,
  val userId: UserId,
  val getUser: (UserId) -> UserSummary,
) : ElementScope {

  @Composable
  override fun Content(placement: ElementPlacement, modifier: Modifier) {
    // The placement is not passed on, so canvas and focus-mode calls draw alike here.
    CameraElementContent(
      element = elementState.element,
      modifier = modifier,
    )
  }
}

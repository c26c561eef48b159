/*
 * Two UI states for a media-player board element. NoVideo and Video share the element, config,
 * selection and search callback through the sealed interface, and only Video adds the viewport and
 * the player state.
 */
package fm.here.ui.features.room.canvas.elements

import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomMediaPlayerState
import fm.here.uicore.config.Config

sealed interface MediaPlayerElementState : CircuitUiState {
  val element: BoardElement.MediaPlayer
  val config: Config
  val selection: BoardSelectionState
  val openYouTubeSearch: (BoardElementId) -> Unit

  data class NoVideo(
    override val element: BoardElement.MediaPlayer,
    override val config: Config,
    override val selection: BoardSelectionState,
    override val openYouTubeSearch: (BoardElementId) -> Unit,
  ) : MediaPlayerElementState

  /**
   * In the presenter, Video is produced only for a non-blank video id, and it holds the player
   * state that NoVideo lacks.
   */
  data class Video(
    override val element: BoardElement.MediaPlayer,
    val viewport: BoardViewportState,
    val state: RoomMediaPlayerState,
    override val config: Config,
    override val selection: BoardSelectionState,
    override val openYouTubeSearch: (BoardElementId) -> Unit,
  ) : MediaPlayerElementState
}

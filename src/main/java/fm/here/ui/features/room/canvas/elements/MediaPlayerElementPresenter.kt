/*
 * Chooses, on each composition, which of two UI states a media-player board element shows. It can
 * return a Video state, which carries a player state built from the site origin, the media-player
 * path, the user and the callbacks. Otherwise it returns a NoVideo state, which holds only the
 * element, config, selection and search opener. The element is read from elementState on every
 * present call, so the choice follows the element's current video id.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.Url
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.rememberRoomMediaPlayerState
import fm.here.uicore.config.Config

internal class MediaPlayerElementPresenter(
  private val elementState: BoardElementState<BoardElement.MediaPlayer>,
  private val userId: UserId,
  private val config: Config,
  private val selection: BoardSelectionState,
  private val viewport: BoardViewportState,
  private val updateMediaPlayerData: (RoomMediaPlayerUpdatableData, BoardElementId) -> Unit,
  private val openYouTubeSearch: (BoardElementId) -> Unit,
  private val setYouTubeVideo: (YouTubeSearchResult) -> Unit,
  private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<MediaPlayerElementState> {
  @Composable
  override fun present(): MediaPlayerElementState {
    // A blank or whitespace-only videoId, or a false webFeaturesSupported, falls through to
    // NoVideo; for example, a videoId of "   " is treated as no video.
    return if (elementState.element.videoId.isNotBlank() && webFeaturesSupported) {
      // Only this branch calls rememberRoomMediaPlayerState, so the player state is created only
      // when a video is set; websiteUrl is wrapped in Url to serve as the web view origin.
      MediaPlayerElementState.Video(
        element = elementState.element,
        viewport = viewport,
        state =
          rememberRoomMediaPlayerState(
            webViewOrigin = Url(config.websiteUrl),
            mediaPlayerPath = config.mediaPlayerPath,
            userId = userId,
            element = elementState.element,
            setYouTubeVideo = setYouTubeVideo,
            updateMediaPlayerData = updateMediaPlayerData,
            viewportState = viewport,
            youTubeSearchRepository = youTubeSearchRepository,
          ),
        config = config,
        selection = selection,
        openYouTubeSearch = openYouTubeSearch,
      )
    } else {
      // NoVideo still carries openYouTubeSearch, so an element with no video can start a search.
      MediaPlayerElementState.NoVideo(
        element = elementState.element,
        config = config,
        selection = selection,
        openYouTubeSearch = openYouTubeSearch,
      )
    }
  }
}

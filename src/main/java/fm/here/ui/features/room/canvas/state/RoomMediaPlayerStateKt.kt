/*
 * Builds one RoomMediaPlayerState per media-player board element and shows its page in a web view
 * inside Compose. rememberRoomMediaPlayerState makes a new state object only when the element id
 * changes. It passes the latest element to that state on every recomposition. HereWebView creates
 * the view through AndroidView and connects the view's clients to the state. It loads the state's
 * URL once the view exists and disposes the view through the state when Compose releases it. A
 * WebViewState is shared across element changes, while the view reference belongs to one element.
 */
package fm.here.ui.features.room.canvas.state

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import fm.here.base.data.UserId
import fm.here.core.data.BoardElementId
import fm.here.core.data.Url
import fm.here.core.data.toUri
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.RoomMediaPlayerUpdatableData
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.core.features.youtube.data.YouTubeSearchResult
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.mediaplayer.MediaPlayerWebChromeClient
import fm.here.ui.features.room.mediaplayer.MediaPlayerWebClient
import kotlinx.datetime.Clock

@Composable
fun rememberRoomMediaPlayerState(
  webViewOrigin: Url,
  mediaPlayerPath: String,
  userId: UserId,
  element: BoardElement.MediaPlayer,
  setYouTubeVideo: (YouTubeSearchResult) -> Unit,
  updateMediaPlayerData: (RoomMediaPlayerUpdatableData, BoardElementId) -> Unit,
  viewportState: BoardViewportState,
  youTubeSearchRepository: YouTubeSearchRepository,
): RoomMediaPlayerState {
  // Not keyed on the element id, so the same WebViewState carries over when a new
  // RoomMediaPlayerState is built for another element.
  val webViewState = remember { WebViewState() }
  // The origin keeps its scheme, host, query and fragment, and only its path is replaced by
  // mediaPlayerPath. This value is recomputed on every recomposition, but the state captures it
  // only when it is created, so a changed path or origin takes effect only after the element id
  // changes.
  val mediaPlayerUrl = webViewOrigin.toUri().buildUpon()
    .path(mediaPlayerPath)
    .build().toString()
  // Keyed like the state, so releasing the old element's view disposes that view, not the new one.
  val webViewRef = remember(element.id) { mutableStateOf<HereWebView?>(null) }
  // Coroutines the state launches in this scope are cancelled when this call leaves the
  // composition, not when the element id changes.
  val coroutineScope = rememberCoroutineScope()
  // A new state is created whenever the element id changes.
  val videoState = remember(element.id) {
    RoomMediaPlayerState(
      webViewState,
      mediaPlayerUrl,
      Clock.System,
      coroutineScope,
      setYouTubeVideo,
      updateMediaPlayerData,
      userId,
      viewportState,
      webViewOrigin,
      youTubeSearchRepository,
      element,
      webViewRef,
    )
  }
  // The instance is kept for the whole life of an element id, so this call is how later changes to
  // that element's data reach the state.
  videoState.update(element)
  return videoState
}

@Composable
fun HereWebView(videoState: RoomMediaPlayerState, modifier: Modifier = Modifier) {
  // The factory, release and update lambdas are remembered per state, so AndroidView receives
  // stable callbacks until the state object is replaced.
  val createWebView: (Context) -> HereWebView = remember(videoState) {
    { context: Context ->
      HereWebView(context).apply {
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
        layoutParams = ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT,
        )
        webChromeClient = MediaPlayerWebChromeClient()
        webViewClient = MediaPlayerWebClient(videoState.webViewState, videoState::onLoadUrl)
        // This runs last, so the state receives a view that already has its layout and clients
        // set.
        videoState.setupWebView(this)
      }
    }
  }
  val onRelease: (HereWebView) -> Unit = remember(videoState) {
    { videoState.disposeWebView() }
  }
  // AndroidView runs this after the factory, so the first page load happens only once the web
  // client is attached.
  val onUpdate: (HereWebView) -> Unit = remember(videoState) {
    { it.loadUrl(videoState.mediaPlayerUrl) }
  }
  // A new state gives a new key, which forces a fresh view. The old view is released through the
  // old state's disposeWebView, and a new view is built for the new state.
  key(videoState) {
    AndroidView(
      modifier = modifier.fillMaxSize(),
      factory = createWebView,
      onRelease = onRelease,
      update = onUpdate,
    )
  }
}

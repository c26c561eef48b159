/*
 * Wraps a media player state as an offset callback that hands each web view tap to it.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.ui.geometry.Offset

import fm.here.ui.features.room.canvas.state.RoomMediaPlayerState

private class MediaPlayerWebViewTap(private val state: RoomMediaPlayerState) : (Offset) -> Unit {
  override fun invoke(offset: Offset) {
    state.onWebViewTap(offset)
  }
}

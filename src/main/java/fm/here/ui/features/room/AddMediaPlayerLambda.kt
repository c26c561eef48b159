/*
 * Creates a media player on the current room's board from an add-media-player event, then reports
 * the new board element only when creation returned a result.
 */
package fm.here.ui.features.room

import androidx.compose.runtime.State
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.OnlineStatus
import fm.here.core.features.room.data.RoomMember
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

/**
 * The event must be Room.Event.AddMediaPlayer; any other event makes the cast throw
 * ClassCastException.
 */
internal suspend fun RoomPresenter.addMediaPlayerLambda(
  event: Room.Event,
  nextZIndex: State<Int>,
  members: State<PersistentSet<RoomMember>?>,
  onlineStatuses: State<PersistentMap<UserId, OnlineStatus>?>,
) {
  (event as Room.Event.AddMediaPlayer).let { e ->
    boardElementRepository.createMediaPlayer(
      origin = e.origin,
      size = e.size,
      zIndex = nextZIndex.value,
      boardId = screen.roomId,
    ).result?.let {
      // Skipped when the result is null, so a failed create reports nothing.
      presentBoardElementAdded(
        analytics = analytics,
        presenter = this,
        members = members,
        onlineStatuses = onlineStatuses,
        boardElementType = Analytics.BoardElementType.MediaPlayer,
      )
    }
  }
}

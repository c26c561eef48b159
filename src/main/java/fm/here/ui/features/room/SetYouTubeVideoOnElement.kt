/*
 * Stores a chosen YouTube search result as the video of its target media player element in the
 * current screen's room, marked as YouTube media.
 */
package fm.here.ui.features.room

import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.youtube.data.YouTubeSearchResult

suspend fun RoomPresenter.setYouTubeVideoOnElement(result: YouTubeSearchResult) {
    boardElementRepository.setMediaPlayerVideo(
        screen.roomId,
        result.roomElementId,
        result.videoTitle,
        result.videoId,
        BoardElement.MediaType.YOUTUBE,
    )
}

/*
 * Opens the YouTube search sheet for a given board element by sending the navigator to that
 * screen.
 */
package fm.here.ui.features.room

import com.slack.circuit.runtime.GoToNavigator
import fm.here.core.data.BoardElementId
import fm.here.ui.features.room.mediaplayer.YouTubeSearchSheet

internal class OpenYouTubeSearchAction(
    private val youTubeSearchNavigator: GoToNavigator
) : (BoardElementId) -> Unit {

    /**
     * The sheet screen is built with the id of the element it was opened for.
     */
    override fun invoke(p1: BoardElementId) {
        youTubeSearchNavigator.goTo(
            YouTubeSearchSheet(
                p1
            )
        )
    }
}

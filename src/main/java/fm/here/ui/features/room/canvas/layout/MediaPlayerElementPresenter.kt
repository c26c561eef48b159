/*
 * Presents a media player board element as a NoVideo state on every composition. The state is
 * built from the element held in elementState, Config.EMPTY and the shared selection state.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.presenter.Presenter

import fm.here.core.data.BoardElementId
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardSelectionState
import fm.here.ui.features.room.canvas.elements.MediaPlayerElementState
import fm.here.uicore.config.Config

internal class MediaPlayerElementPresenter(
    private val elementState: BoardElementState<BoardElement.MediaPlayer>,
    private val selectionState: BoardSelectionState
) : Presenter<MediaPlayerElementState> {
    /**
     * The callback ignores the BoardElementId it gets. Because it is wrapped in remember, the same
     * lambda instance is reused across recompositions instead of a new one each time.
     */
    @Composable
    override fun present(): MediaPlayerElementState = MediaPlayerElementState.NoVideo(
        elementState.element,
        Config.EMPTY,
        selectionState,
        remember { { _: BoardElementId -> } }
    )
}

/*
 * Drives room controls through the Compose test rule under Robolectric. The first test builds a
 * RoomOverlayState from remembered board, viewport, head-hands and selection states fed empty
 * data, renders RoomBottomBar with it and clicks the first clickable node. The second feeds
 * SnapLensPager its lenses and callback through snapshot state that is replaced after the first
 * composition, then swipes the pager and checks which callback got which lens.
 */
package fm.here.ui.room

import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.design.theme.PreviewSurface
import fm.here.media.snap.data.Lens
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.NoopBoardToolsState
import fm.here.ui.features.board.state.PreviewViewportState
import fm.here.ui.features.board.state.rememberBoardElementsState
import fm.here.ui.features.board.state.rememberBoardSelectionState
import fm.here.ui.features.room.canvas.elements.SnapLensPager
import fm.here.ui.features.room.canvas.state.rememberHeadHandsState
import fm.here.ui.features.room.overlay.AudioButtonState
import fm.here.ui.features.room.overlay.RoomBottomBar
import fm.here.ui.features.room.overlay.RoomOverlayState
import fm.here.ui.features.room.overlay.VideoButtonState
import fm.here.ui.features.room.overlay.rememberRoomOverlayState
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The room's controls: the bottom bar's add button and the camera's lens pager. */
@RunWith(RobolectricTestRunner::class)
class RoomControlsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun theAddButtonOpensTheRoomTools() {
        // Assigned during composition in setContent; reading it before the content is set would
        // throw UninitializedPropertyAccessException.
        lateinit var overlay: RoomOverlayState
        compose.setContent {
            val elements = rememberBoardElementsState(emptyImmutableList(), BoardLimits.EMPTY, false, UserId.EMPTY) {}
            val viewport = PreviewViewportState()
            val headHands = rememberHeadHandsState(elements, {}, emptyImmutableMap(), viewport, UserId.EMPTY)
            val selection = rememberBoardSelectionState(elements, false) {}
            overlay = rememberRoomOverlayState(
                elements, viewport, headHands, selection, NoopBoardToolsState(), {}, emptyImmutableList(),
                emptyImmutableMap(), true, VideoButtonState.Disabled, AudioButtonState.Disabled, 0, true,
            )
            PreviewSurface { RoomBottomBar(overlay, PaddingValues(), {}) }
        }
        // The test relies on the add button being the first clickable node in the bar; an earlier
        // clickable control would make it click something else.
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        assertEquals(true, overlay.isRoomToolsExpanded)
    }

    @Test
    fun aSettledLensPageReachesTheCurrentCallbackWithTheCurrentLenses() {
        val lens = Lens("lens", "group", "Lens", Uri.parse("file:///lens.png"))
        val picked = mutableListOf<Lens?>()
        // Both values are snapshot state so that changing them after setContent recomposes the
        // pager with the new values.
        var lenses by mutableStateOf(persistentListOf<Lens>())
        var onSelected by mutableStateOf<(Lens?) -> Unit>({})
        compose.setContent { PreviewSurface { SnapLensPager(lenses, null, onSelected) } }
        lenses = persistentListOf(lens)
        // Set only after the first composition, so the assertion fails if the pager keeps the
        // empty list or the no-op callback it was first given.
        onSelected = { picked += it }
        compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
        // Lets the swipe finish and the settled page's callback run before the list is read.
        compose.waitForIdle()
        assertEquals(listOf<Lens?>(lens), picked)
    }
}

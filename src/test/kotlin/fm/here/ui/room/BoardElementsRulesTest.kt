/*
 * Tests BoardElementsState: how it orders elements, how pinches and rotations change an element's
 * bounds, how corner drags resize, and how other users' updates are applied. Each test builds a
 * board in its runBlocking scope with a TestFrameClock, fresh state maps, the shared limits and me
 * as the local user. Events go to the events list, so assertions can check both element state and
 * what was sent. update must run before an element's state can be looked up with board[id].
 */
package fm.here.ui.room

import androidx.compose.runtime.mutableStateMapOf
import fm.here.base.data.UserId
import fm.here.base.data.degrees
import fm.here.core.data.BoardElementId
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.data.immutableListOf
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.room.data.RoomDataMessage
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.board.state.BoardElementState
import fm.here.ui.features.board.state.BoardElementsState
import fm.here.ui.features.board.state.Corner
import fm.here.ui.features.board.state.ElementAccessibilityPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Element layout and transforms on the room's board. */
class BoardElementsRulesTest {
    private val me = UserId("me")
    /**
     * The test comments rely on 50 as the smallest short side, 3000 as the longest side of a media
     * element, 45 degrees as the snap step and 1 degree as the snap window.
     */
    private val limits = BoardLimits(Bp(10_000f), Bp(50f), Bp(3_000f), Bp(250f), 45.degrees, 1.degrees)
    private val events = mutableListOf<BoardElementsState.Event>()

    /**
     * A 400 x 200 image at the origin. Its zIndex of 2 places it between the text and the camera.
     */
    private val image = BoardElement.Image.EMPTY.copy(
        id = BoardElementId("image"), origin = BpOffset.Zero, size = BpSize(400.bp, 200.bp), zIndex = 2,
    )
    private val text = BoardElement.Text.EMPTY.copy(
        id = BoardElementId("text"), origin = BpOffset.Zero, size = BpSize(100.bp, 100.bp), zIndex = 1,
    )
    /**
     * The lowest zIndex. It appears only when unknown items are shown.
     */
    private val unknown = BoardElement.Unknown.EMPTY.copy(id = BoardElementId("unknown"), zIndex = 0)
    /**
     * Created by me, so it becomes the board's own camera element.
     */
    private val camera = BoardElement.Camera.EMPTY.copy(id = BoardElementId("camera"), createdBy = me, zIndex = 3)

    /**
     * The board is built in the caller's coroutine scope, so any work it launches runs within
     * runBlocking, and yield lets that work progress.
     */
    private fun CoroutineScope.board() = BoardElementsState(
        this,
        mutableStateMapOf<BoardElementId, BoardElementState<BoardElement>>(),
        mutableStateMapOf<BoardElementId, ElementAccessibilityPolicy.Pinned>(),
        limits,
        me,
        events::add,
    )

    /**
     * Compares edges with a 0.01 tolerance to absorb float error from scaling and rotation.
     */
    private fun assertBounds(expected: BpRect, actual: BpRect) {
        assertEquals(expected.left.value, actual.left.value, 0.01f)
        assertEquals(expected.top.value, actual.top.value, 0.01f)
        assertEquals(expected.right.value, actual.right.value, 0.01f)
        assertEquals(expected.bottom.value, actual.bottom.value, 0.01f)
    }

    @Test
    fun elementsAreDrawnByZIndexAndFollowTheBoard() = runBlocking(TestFrameClock()) {
        val board = board()
        board.update(immutableListOf(image, text, unknown, camera), showUnknownItems = false)
        // text (1), image (2), camera (3), with unknown hidden.
        assertEquals(listOf("text", "image", "camera"), board.elements.map { it.element.id.token })
        assertEquals(camera.id, board.ownCameraElementState?.element?.id)

        board.update(immutableListOf(image, text, unknown, camera), showUnknownItems = true)
        // With unknown items shown, unknown (zIndex 0) comes first.
        assertEquals(listOf("unknown", "text", "image", "camera"), board.elements.map { it.element.id.token })

        // Elements gone from the board lose their state.
        board.update(immutableListOf(image), showUnknownItems = true)
        // Only image is passed, so the states for text, unknown and camera are dropped.
        assertEquals(setOf(image.id), board.allElementIds)
        assertEquals(null, board[text.id])
    }

    @Test
    fun pinchScalesAroundTheMiddleWithinTheSizeLimits() = runBlocking(TestFrameClock()) {
        val board = board()
        board.update(immutableListOf(image, text), showUnknownItems = false)
        val imageState = board[image.id]!!

        // Doubling a 400 x 200 image while panning by (10, 20) keeps its middle at (210, 120).
        board.transform(imageState, BpOffset(10.bp, 20.bp), 2f, 0f)
        // Worked: the middle moves from (200, 100) by (10, 20) to (210, 120). Doubling gives 800 x
        // 400, so the left edge is 210 - 400 = -190 and the top is 120 - 200 = -80.
        assertBounds(BpRect((-190).bp, (-80).bp, 610.bp, 320.bp), imageState.bounds)

        // A media element grows to 3000 on its long side at most.
        board.transform(imageState, BpOffset.Zero, 100f, 0f)
        assertEquals(3000f, imageState.size.width.value, 0.01f)
        assertEquals(1500f, imageState.size.height.value, 0.01f)

        // Other elements shrink down to 50 on their short side.
        val textState = board[text.id]!!
        // 100 x 100 scaled by 0.1 would be 10 x 10. It is clamped up to 50 x 50.
        board.transform(textState, BpOffset.Zero, 0.1f, 0f)
        assertEquals(50f, textState.size.width.value, 0.01f)
        assertEquals(50f, textState.size.height.value, 0.01f)

        // Each step is sent live to the room, without echoing it back onto the canvas.
        val live = events.filterIsInstance<BoardElementsState.Event.SendDataEvent>()
        // Covers every live event from the three transforms above.
        assertTrue(live.all { !it.sendBackToCanvas && it.event is RoomEvent.ElementResize })
    }

    @Test
    fun rotationSnapsToStepsAndTheResultIsSavedAtTheEnd() = runBlocking(TestFrameClock()) {
        val board = board()
        board.update(immutableListOf(text), showUnknownItems = false)
        val textState = board[text.id]!!

        // 44.5 degrees is within 1 degree of 45, so it snaps there once.
        board.transform(textState, BpOffset.Zero, 1f, 44.5f)
        assertEquals(45f, textState.rotation.degrees, 0.001f)
        // 44.5 + 0.2 = 44.7 is still in the window, so the rotation stays at 45 and no second snap
        // event is sent.
        board.transform(textState, BpOffset.Zero, 1f, 0.2f)
        assertEquals(45f, textState.rotation.degrees, 0.001f)
        assertEquals(1, events.count { it == BoardElementsState.Event.OnTransformSnap })

        // Further on, the twist leaves the step.
        board.transform(textState, BpOffset.Zero, 1f, 5f)
        // 44.5 + 0.2 + 5 = 49.7. The result follows the summed raw twist, not 45 + 5.
        assertEquals(49.7f, textState.rotation.degrees, 0.001f)
        assertTrue(textState.isTransforming)

        // Ends the transform. The last event must carry the final rotation and bounds.
        board.transformDone(textState)
        assertFalse(textState.isTransforming)
        val saved = events.last() as BoardElementsState.Event.UpdateElementTransform
        assertEquals(text.id, saved.id)
        assertEquals(49.7f, saved.rotation.degrees, 0.001f)
        assertBounds(textState.bounds, saved.bounds)
    }

    @Test
    fun cornerDragsScaleAroundTheOppositeCorner() = runBlocking(TestFrameClock()) {
        val board = board()
        board.update(immutableListOf(text), showUnknownItems = false)
        val textState = board[text.id]!!

        // Dragging the bottom-right corner by (50, 10) keeps the aspect ratio and the top-left
        // corner.
        board.transform(textState, Corner.BottomRight, BpOffset(50.bp, 10.bp))
        // Worked: for a 1:1 element, the (50, 10) drag gives 150 x 150, so here the larger of the
        // two components sets both sides.
        assertBounds(BpRect(0.bp, 0.bp, 150.bp, 150.bp), textState.bounds)

        // Dragging the top-left corner outwards keeps the bottom-right corner.
        board.transform(textState, Corner.TopLeft, BpOffset((-30).bp, (-30).bp))
        // Extending the 150 square's top-left corner by 30 on each axis gives -30 to 150, a 180
        // square.
        assertBounds(BpRect((-30).bp, (-30).bp, 150.bp, 150.bp), textState.bounds)
    }

    @Test
    fun otherMembersMovesAreShownUnlessTheElementIsInHand() = runBlocking(TestFrameClock()) {
        val board = board()
        board.update(immutableListOf(text), showUnknownItems = false)
        val textState = board[text.id]!!
        val other = UserId("other")

        board.handleDataMessage(RoomDataMessage(other, RoomEvent.ElementResize(text.id, BpRect(10.bp, 10.bp, 60.bp, 60.bp))))
        board.handleDataMessage(RoomDataMessage(other, RoomEvent.ElementRotation(text.id, 90.degrees)))
        // Lets the board process the two messages before the bounds and rotation are checked.
        yield()
        assertBounds(BpRect(10.bp, 10.bp, 60.bp, 60.bp), textState.bounds)
        assertEquals(90f, textState.rotation.degrees, 0.001f)

        // While the local user transforms it, others' moves wait.
        board.transform(textState, BpOffset(5.bp, 0.bp), 1f, 0f)
        board.handleDataMessage(RoomDataMessage(other, RoomEvent.ElementTranslation(text.id, BpOffset(500.bp, 500.bp))))
        yield()
        // The local 5 bp pan moved 10..60 to 15..65. The other user's translation to (500, 500)
        // was not applied while the local transform was in progress.
        assertBounds(BpRect(15.bp, 10.bp, 65.bp, 60.bp), textState.bounds)
    }
}

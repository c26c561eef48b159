package fm.here.ui.room

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fm.here.core.data.BpOffset
import fm.here.core.data.BpRect
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.ui.features.board.coerceInside
import fm.here.ui.features.board.state.BoardViewportState
import fm.here.ui.features.room.canvas.state.RoomViewportState
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where new elements go and how the room's viewport frames, moves and zooms the board. */
class ViewportRulesTest {
    private fun assertBounds(expected: BpRect, actual: BpRect?) {
        actual!!
        assertEquals(expected.left.value, actual.left.value, 0.01f)
        assertEquals(expected.top.value, actual.top.value, 0.01f)
        assertEquals(expected.right.value, actual.right.value, 0.01f)
        assertEquals(expected.bottom.value, actual.bottom.value, 0.01f)
    }

    @Test
    fun newElementsAreCenteredAndAtMostHalfTheView() {
        val view = BpRect(0.bp, 0.bp, 800.bp, 600.bp)
        // 1000 x 500 is scaled to fit 400 x 300, keeping its ratio: 400 x 200.
        assertBounds(
            BpRect(200.bp, 200.bp, 600.bp, 400.bp),
            BoardViewportState.computeBoundsForNewElement(BpSize(1000.bp, 500.bp), view),
        )
        // Small content keeps its size.
        assertBounds(
            BpRect(350.bp, 275.bp, 450.bp, 325.bp),
            BoardViewportState.computeBoundsForNewElement(BpSize(100.bp, 50.bp), view),
        )
    }

    @Test
    fun rectanglesAreMovedInsideTheBorders() {
        val borders = BpRect(0.bp, 0.bp, 1000.bp, 1000.bp)
        assertBounds(BpRect(0.bp, 0.bp, 100.bp, 100.bp), BpRect((-50).bp, 0.bp, 50.bp, 100.bp).coerceInside(borders))
        assertBounds(BpRect(900.bp, 900.bp, 1000.bp, 1000.bp), BpRect(950.bp, 920.bp, 1050.bp, 1020.bp).coerceInside(borders))
        // Wider than the borders: centered on them.
        assertBounds(BpRect((-100).bp, 0.bp, 1100.bp, 100.bp), BpRect(0.bp, 0.bp, 1200.bp, 100.bp).coerceInside(borders))
        // Without borders nothing moves.
        assertBounds(BpRect((-50).bp, 0.bp, 50.bp, 100.bp), BpRect((-50).bp, 0.bp, 50.bp, 100.bp).coerceInside(null))
    }

    @Test
    fun theDefaultViewportIsShownWholeInTheScreensShape() {
        val defaultViewport = BpRect(0.bp, 0.bp, 1000.bp, 1000.bp)
        // A portrait screen shows the whole square, with board above and below it.
        val viewport = RoomViewportState()
        viewport.update(defaultViewport, null)
        viewport.onLayoutSize(DpSize(400.dp, 800.dp))
        assertBounds(BpRect(0.bp, (-500).bp, 1000.bp, 1500.bp), viewport.bounds)
        assertEquals(0.4f, viewport.scale, 0.0001f)
        assertEquals(DpOffset(200.dp, 400.dp), viewport.toLayout(BpOffset(500.bp, 500.bp)))

        // The same comes out when the layout is known first.
        val laidOutFirst = RoomViewportState()
        laidOutFirst.onLayoutSize(DpSize(400.dp, 800.dp))
        laidOutFirst.update(defaultViewport, null)
        assertBounds(BpRect(0.bp, (-500).bp, 1000.bp, 1500.bp), laidOutFirst.bounds)
    }

    @Test
    fun gesturesPanAndZoomAroundTheFingers() {
        val viewport = RoomViewportState()
        viewport.update(BpRect(0.bp, 0.bp, 1000.bp, 1000.bp), null)
        viewport.onLayoutSize(DpSize(400.dp, 800.dp))

        // Zooming in twice around the middle of the screen keeps the board's middle there.
        viewport.snapBy(DpOffset.Zero, 2f, DpOffset(200.dp, 400.dp))
        assertEquals(0.8f, viewport.scale, 0.0001f)
        val middle = viewport.toLayout(BpOffset(500.bp, 500.bp))
        assertEquals(200f, middle.x.value, 0.01f)
        assertEquals(400f, middle.y.value, 0.01f)

        // Dragging 40 dp to the right shows 50 board units further left.
        val left = viewport.bounds!!.left.value
        viewport.snapBy(DpOffset(40.dp, 0.dp), 1f, DpOffset(200.dp, 400.dp))
        assertEquals(left - 50f, viewport.bounds!!.left.value, 0.01f)
    }

    @Test
    fun theViewportStaysInsideTheRoomsBorders() {
        val viewport = RoomViewportState()
        viewport.update(BpRect(0.bp, 0.bp, 500.bp, 1000.bp), BpRect(0.bp, 0.bp, 2000.bp, 2000.bp))
        viewport.onLayoutSize(DpSize(400.dp, 800.dp))
        assertBounds(BpRect(0.bp, 0.bp, 500.bp, 1000.bp), viewport.bounds)

        // Dragging the board far to the right stops at the left border.
        viewport.snapBy(DpOffset(4000.dp, 0.dp), 1f, DpOffset.Zero)
        assertEquals(0f, viewport.bounds!!.left.value, 0.01f)
    }
}

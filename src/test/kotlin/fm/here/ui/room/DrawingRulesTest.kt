/*
 * Pins the drawing rules. simplify keeps a line's ends and drops points near the last kept one.
 * RoomDrawingsState numbers each new line one above every id in use on the canvas and on
 * artboards. It reports canvas points as Stroke events as they arrive, and reports an artboard
 * line as a whole when its gesture ends. Every event goes into a plain list through events::add,
 * so each test reads the order of calls from that list.
 */
package fm.here.ui.room

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.bp
import fm.here.core.features.board.data.Line
import fm.here.core.features.room.data.RoomEvent
import fm.here.ui.features.room.canvas.RoomDrawingState
import fm.here.ui.features.room.canvas.elements.ArtboardLineId
import fm.here.ui.features.room.canvas.elements.ArtboardLineState
import fm.here.ui.features.room.canvas.state.DrawingEvent
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.ui.shared.pathsimplification.simplify
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** Lines drawn on the room's canvas and on artboards, and how they are simplified. */
class DrawingRulesTest {
    private fun p(x: Float, y: Float) = BpOffset(x.bp, y.bp)

    @Test
    fun simplifyDropsPointsCloseToTheLastKeptOne() {
        // Tracing tolerance 3: 1 and 2 lie within 3 of 0 and go, 10 is kept, 10.5 lies within 3 of
        // 10 and goes, and 20 is the end.
        val line = listOf(p(0f, 0f), p(1f, 0f), p(2f, 0f), p(10f, 0f), p(10.5f, 0f), p(20f, 0f))
        // The start and the end stay; points within 3 of the last kept point go.
        assertEquals(listOf(p(0f, 0f), p(10f, 0f), p(20f, 0f)), line.simplify(3.bp))
        // Nothing to simplify: the same list comes back.
        assertSame(line, line.simplify(0.bp))
        val single = listOf(p(1f, 1f))
        // A one-point line comes back as the same instance too.
        assertSame(single, single.simplify(3.bp))
    }

    @Test
    fun aCanvasLineTakesTheNextFreeIdAndIsSentPointByPoint() {
        val events = mutableListOf<DrawingEvent>()
        val canvasLines = mutableStateMapOf(2 to RoomDrawingState(), 5 to RoomDrawingState())
        // Artboard line ids count towards the next id even though they live in a separate map
        // keyed by artboard and number.
        val artboardLines = mutableStateMapOf(ArtboardLineId(BoardElementId("art"), 7) to ArtboardLineState())
        val drawings = RoomDrawingsState(canvasLines, artboardLines, events::add, false, false)

        // Canvas ids {2, 5} and artboard id {7} give 8 for the next line.
        drawings.onGesture(p(1f, 1f), Color.Red)
        drawings.onGesture(p(2f, 2f), Color.Red)
        assertEquals(listOf(p(1f, 1f), p(2f, 2f)), drawings[8]!!.positions.toList())
        // The cast assumes each SendDataEvent here carries a Stroke; any other room event would
        // fail the test with a ClassCastException.
        val strokes = events.filterIsInstance<DrawingEvent.SendDataEvent>().map { it.roomEvent as RoomEvent.Stroke }
        assertEquals(listOf(8, 8), strokes.map { it.lineIdKey })
        // A null elementId marks both strokes as canvas strokes.
        assertEquals(listOf(null, null), strokes.map { it.elementId })

        drawings.onGestureEnd()
        assertEquals(DrawingEvent.OnCanvasLineDrawn, events.last())

        // A new gesture starts a new line.
        drawings.onGesture(p(3f, 3f), Color.Blue)
        assertEquals(9, (events.filterIsInstance<DrawingEvent.SendDataEvent>().last().roomEvent as RoomEvent.Stroke).lineIdKey)
    }

    @Test
    fun anArtboardLineIsSavedWhenTheGestureEnds() {
        val events = mutableListOf<DrawingEvent>()
        // With both maps empty, the first artboard line is expected to get id 1.
        val drawings = RoomDrawingsState(mutableStateMapOf(), mutableStateMapOf(), events::add, false, false)
        val artboard = BoardElementId("art")

        drawings.onGesture(p(0f, 0f), Color.Green, artboard)
        drawings.onGesture(p(5f, 5f), Color.Green, artboard, Line.Mode.DRAW)
        drawings.onGestureEnd(artboard)

        val added = events.last() as DrawingEvent.AddArtboardLine
        assertEquals(artboard, added.elementId)
        assertEquals(1, added.lineId)
        assertEquals(listOf(p(0f, 0f), p(5f, 5f)), added.line.points.toList())
        assertEquals(Color.Green, added.line.color)
        // The line also stays in the local per-artboard map under the same id after it is
        // reported.
        assertEquals(listOf(p(0f, 0f), p(5f, 5f)), drawings.get(artboard)[1]!!.positions.toList())
    }
}

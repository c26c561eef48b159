/*
 * Keeps the room's freehand lines in two maps: one for lines on the free canvas, keyed by line id,
 * and one for lines on artboards, keyed by artboard and line id. It also turns local gestures into
 * stroke events. Each gesture point is sent as a stroke and then applied locally through
 * handleDataMessage, the same path incoming strokes take, so own and remote points build up the
 * same way. When the gesture ends, it either sends the finished artboard line or reports that a
 * canvas line was drawn, and then frees the line id. The maps belong to the caller, and
 * rememberRoomDrawingsState refreshes the artboard lines and both flags on every composition.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Path
import com.slack.circuit.retained.rememberRetained
import fm.here.uibase.data.PxDensity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BoardElementId
import fm.here.core.data.BpOffset
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.board.data.BoardElement
import fm.here.core.features.board.data.Line
import fm.here.core.features.room.data.RoomEvent
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.room.canvas.RoomDrawingState
import fm.here.ui.features.room.canvas.elements.ArtboardLineId
import fm.here.ui.features.room.canvas.elements.ArtboardLineState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

class RoomDrawingsState(
  private val drawingStates: MutableMap<Int, RoomDrawingState>,
  private val artboardLineStates: MutableMap<ArtboardLineId, ArtboardLineState>,
  private val send: (DrawingEvent) -> Unit,
  initialDebounceDrawings: Boolean,
  initialOptimizeDrawings: Boolean,
) {

  var debounceDrawings by mutableStateOf(initialDebounceDrawings)
    private set

  var optimizeDrawings by mutableStateOf(initialOptimizeDrawings)
    private set

  private var currentLineId: Int? by mutableStateOf<Int?>(null)

  private fun getOrPickLineId(): Int {
    if (currentLineId != null) {
      return currentLineId!!
    }

    // Next id after the highest one used by canvas or artboard lines
    val usedIds = drawingStates.keys + artboardLineStates.keys.map { it.lineId }
    val maxId = usedIds.maxOrNull() ?: 0
    currentLineId = if (usedIds.isNotEmpty()) maxId + 1 else 1
    return currentLineId!!
  }

  /**
   * A stroke without an element id goes to the canvas map, and any other stroke goes to the
   * artboard map. Each stroke appends one point and creates the line the first time it is seen.
   * Only artboard lines keep the mode.
   */
  fun handleDataMessage(dataEvent: RoomEvent.Stroke) {
    if (dataEvent.elementId == null) {
      val roomData = drawingStates.getOrPut(dataEvent.lineIdKey) {
        RoomDrawingState()
      }
      roomData.color = dataEvent.lineColor ?: DefaultLineColor
      roomData.positions.add(dataEvent.position)
    } else {
      val key = ArtboardLineId(dataEvent.elementId!!, dataEvent.lineIdKey)
      val roomData = artboardLineStates.getOrPut(key) {
        ArtboardLineState()
      }
      roomData.color = dataEvent.lineColor ?: DefaultLineColor
      roomData.mode = dataEvent.mode
      roomData.positions.add(dataEvent.position)
    }
  }

  /**
   * The maps built in rememberRoomDrawingsState are snapshot state maps, so this list is
   * recomputed when an entry is added or removed.
   */
  val all: PersistentList<Pair<Int, RoomDrawingState>> by derivedStateOf {
    drawingStates.entries.map { it.key to it.value }.toImmutableList()
  }

  /**
   * Each listed line's points are replaced by the board's copy, overriding points gathered from
   * strokes. Stored lines that the board does not list are left as they are.
   */
  private fun populateArtboards(artboards: List<BoardElement.Artboard>) {
    artboards.forEach { artboard ->
      for ((lineId, line) in artboard.lines) {
        val key = ArtboardLineId(artboard.id, lineId)
        val roomData = artboardLineStates.getOrPut(key) {
          ArtboardLineState()
        }
        roomData.color = line.color ?: DefaultLineColor
        roomData.mode = line.mode
        roomData.positions.clear()
        roomData.positions.addAll(line.points)
      }
    }
  }

  fun onGesture(
    position: BpOffset,
    color: Color,
    elementId: BoardElementId? = null,
    mode: Line.Mode = Line.Mode.DRAW,
  ) {
    // Create stroke event and send
    val stroke = RoomEvent.Stroke(elementId, getOrPickLineId(), color, position, mode)
    send(DrawingEvent.SendDataEvent(stroke, false))
    // Handle stroke message locally
    handleDataMessage(stroke)
  }

  fun onGestureEnd(elementId: BoardElementId? = null) {
    if (elementId != null) {
      // For artboard elements, create and send update event
      updateArtboard(elementId)
    } else {
      // For canvas, report that the line is drawn
      send(DrawingEvent.OnCanvasLineDrawn)
    }
    // This must run after updateArtboard, which needs currentLineId to find the finished line.
    resetLineId()
  }

  /**
   * Nothing is sent if no point was drawn in this gesture, or if the gesture drew under a
   * different element id.
   */
  private fun updateArtboard(elementId: BoardElementId) {
    val lineId = currentLineId ?: return
    val roomData = artboardLineStates[ArtboardLineId(elementId, lineId)] ?: return
    val line = Line(
      color = roomData.color,
      mode = roomData.mode,
      points = roomData.positions.toImmutableList(),
    )
    send(DrawingEvent.AddArtboardLine(elementId, lineId, line))
  }

  private fun resetLineId() {
    currentLineId = null
  }

  operator fun get(lineId: Int): RoomDrawingState? = drawingStates[lineId]

  /**
   * Returns one artboard's lines keyed by line id alone, scanning every artboard line on each
   * call.
   */
  fun get(elementId: BoardElementId): PersistentMap<Int, ArtboardLineState> {
    return artboardLineStates
      .filterKeys { it.elementId == elementId }
      .mapKeys { it.key.lineId }
      .toImmutableMap()
  }

  fun remove(lineId: Int) {
    drawingStates.remove(lineId)
  }

  fun update(
    elements: List<BoardElement.Artboard>,
    debounceDrawings: Boolean,
    optimizeDrawings: Boolean,
  ) {
    populateArtboards(elements)
    this.debounceDrawings = debounceDrawings
    this.optimizeDrawings = optimizeDrawings
  }

  companion object {
    private val DefaultLineColor = ColorPalette.herePurple
  }
}

/**
 * Remembers the drawings of a room. Lines survive recreation; the artboards among [elements] and
 * the two drawing flags are taken again on every composition.
 */
@Composable
fun rememberRoomDrawingsState(
  send: (DrawingEvent) -> Unit,
  elements: PersistentList<BoardElement>,
  debounceDrawings: Boolean,
  optimizeDrawings: Boolean,
): RoomDrawingsState {
  // The retained maps survive recreation, while remember builds a new RoomDrawingsState around
  // them with the send of that composition.
  val drawingStates = rememberRetained { mutableStateMapOf<Int, RoomDrawingState>() }
  val artboardLineStates = rememberRetained { mutableStateMapOf<ArtboardLineId, ArtboardLineState>() }
  val state = remember {
    RoomDrawingsState(drawingStates, artboardLineStates, send, debounceDrawings, optimizeDrawings)
  }
  state.update(elements.filterIsInstance<BoardElement.Artboard>(), debounceDrawings, optimizeDrawings)
  return state
}

/**
 * A smooth path through the points from [startIndex] on, in pixels: quadratic curves run from one
 * midpoint between points to the next, with the points as control points.
 */
fun List<BpOffset>.asPath(startIndex: Int = 0, pixelDensity: PxDensity): Path {
  val path = Path()
  // Points before startIndex are skipped, and the rest are scaled to pixels; for example, (2, 3)
  // at density 2 becomes (4, 6).
  val points = drop(startIndex).map { it.x.value * pixelDensity.value to it.y.value * pixelDensity.value }
  if (points.isEmpty()) return path
  val (firstX, firstY) = points.first()
  path.moveTo(firstX, firstY)
  if (points.size == 1) {
    // A single point still draws as a dot with a round cap.
    path.lineTo(firstX, firstY)
    return path
  }
  // For points A, B, C, the first step runs straight from A to the midpoint of A and B, because
  // its control point is its start. The next step curves through B to the midpoint of B and C.
  for (index in 1 until points.size) {
    val (previousX, previousY) = points[index - 1]
    val (x, y) = points[index]
    path.quadraticTo(previousX, previousY, (previousX + x) / 2, (previousY + y) / 2)
  }
  val (lastX, lastY) = points.last()
  // The curves end at midpoints, so this segment reaches the last point itself.
  path.lineTo(lastX, lastY)
  return path
}

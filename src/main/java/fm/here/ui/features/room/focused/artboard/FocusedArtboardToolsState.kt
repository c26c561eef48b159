/*
 * Holds the focused artboard's drawing palette, chosen colour and draw/erase mode, and turns touch
 * points into board gestures on RoomDrawingsState. The three settings live in MutableState objects
 * that rememberFocusedArtboardToolsState makes with rememberSaveable, and the class delegates its
 * properties to them so they survive recreation. Callers send each touch point through draw and
 * finish a stroke with onDrawEnd.
 */
package fm.here.ui.features.room.focused.artboard

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize
import fm.here.core.data.BoardElementId
import fm.here.core.data.Bp
import fm.here.core.data.BpOffset
import fm.here.core.data.toImmutableList
import fm.here.core.features.board.data.Line
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import fm.here.uibase.data.PxDensity
import fm.here.uibase.util.div
import fm.here.uibase.util.minus
import kotlinx.collections.immutable.PersistentList

class FocusedArtboardToolsState(
  private val drawings: RoomDrawingsState,
  colors: MutableState<PersistentList<Color>>,
  selectedColor: MutableState<Color>,
  selectedMode: MutableState<Mode>,
) {
  /**
   * Writes go straight into the saveable state passed in, so nothing else needs saving.
   */
  var colors by colors
    private set
  var selectedColor by selectedColor
  var selectedMode by selectedMode

  private var lastDrawTime by mutableLongStateOf(0L)

  /**
   * A skipped call does not move lastDrawTime, so the window counts from the last accepted point;
   * starting at 0 lets the first point through.
   */
  private fun shouldSkipDraw(): Boolean {
    val currentTime = SystemClock.elapsedRealtime()
    if (currentTime - lastDrawTime < DRAW_DEBOUNCE_INTERVAL_MS) {
      return true
    }
    lastDrawTime = currentTime
    return false
  }

  fun draw(
    drawingId: BoardElementId,
    color: Color,
    offset: Offset,
    canvasSize: IntSize,
    pxDensity: PxDensity,
  ) {
    // Only point updates are throttled; onDrawEnd always reaches the drawings state.
    if (drawings.debounceDrawings && shouldSkipDraw()) {
      return
    }

    // Position relative to the canvas centre, undoing the artboard's half scale.
    val canvasPosition = (offset - (canvasSize / 2f).let { Offset(it.width, it.height) }) / 0.5f
    // Example: a canvas of 800x600 touched at (500, 300) gives (100, 0) after subtracting the
    // centre (400, 300), then (200, 0) px after dividing by 0.5, and at density 2 that is Bp(100),
    // Bp(0).
    drawings.onGesture(
      position =
        BpOffset(
          x = Bp(canvasPosition.x / pxDensity.value),
          y = Bp(canvasPosition.y / pxDensity.value),
        ),
      color = color,
      elementId = drawingId,
      mode =
        when (selectedMode) {
          Mode.DRAW -> Line.Mode.DRAW
          Mode.ERASE -> Line.Mode.ERASE
        },
    )
  }

  fun onDrawEnd(elementId: BoardElementId) {
    drawings.onGestureEnd(elementId)
  }

  fun newColorSelected(color: Color) {
    // A colour not yet in the palette takes the slot of the current selection, so the palette
    // keeps its size: [A, B, C] with B selected and D picked becomes [A, D, C]; if the selection
    // is not in the list, slot 0 is replaced.
    if (!colors.contains(color)) {
      val selectedIndex = colors.indexOf(selectedColor).coerceAtLeast(0)
      colors = colors.builder().also { it[selectedIndex] = color }.build()
    }
    selectedColor = color
  }

  enum class Mode {
    DRAW,
    ERASE
  }

  companion object {
    /**
     * Integer division gives 33 ms between accepted points.
     */
    private const val DRAW_DEBOUNCE_INTERVAL_MS = 1000L / 30 // 30fps
  }
}

private val ColorSaver: Saver<Color, Int> = Saver(
    save = { it.toArgb() },
    restore = { argb -> Color(argb) },
)

private val ColorListSaver: Saver<PersistentList<Color>, List<Int>> = Saver(
    save = { list -> list.map { it.toArgb() } },
    restore = { list -> list.map { Color(it) }.toImmutableList() },
)

@Composable
internal fun rememberFocusedArtboardToolsState(
    drawingsState: RoomDrawingsState,
): FocusedArtboardToolsState {
    val colors = rememberSaveable(stateSaver = ColorListSaver) {
        mutableStateOf(ColorPalette.drawingColors)
    }
    val selectedColor = rememberSaveable(stateSaver = ColorSaver) {
        mutableStateOf(ColorPalette.drawingColors.first())
    }
    val selectedMode = rememberSaveable { mutableStateOf(FocusedArtboardToolsState.Mode.DRAW) }
    // Unkeyed remember keeps the first drawingsState for as long as this call stays in the
    // composition.
    return remember { FocusedArtboardToolsState(drawingsState, colors, selectedColor, selectedMode) }
}

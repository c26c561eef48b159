package fm.here.ui.features.room.focused.artboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import fm.here.core.data.toImmutableList
import fm.here.design.theme.ColorPalette
import fm.here.ui.features.room.canvas.state.RoomDrawingsState
import kotlinx.collections.immutable.PersistentList

/**
 * Colors are saved as their ARGB Int so they can go into saved instance state; the list saver
 * below does the same per entry.
 */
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
    val colors = rememberSaveable(saver = ColorListSaver) {
        mutableStateOf(ColorPalette.drawingColors)
    }
    val selectedColor = rememberSaveable(saver = ColorSaver) {
        // Starts on the first palette color; first() throws if the palette is empty.
        mutableStateOf(ColorPalette.drawingColors.first())
    }
    val selectedMode = rememberSaveable { mutableStateOf(FocusedArtboardToolsState.Mode.DRAW) }
    // Only the three values above survive recreation; the holder is rebuilt around them.
    return remember { FocusedArtboardToolsState(drawingsState, colors, selectedColor, selectedMode) }
}

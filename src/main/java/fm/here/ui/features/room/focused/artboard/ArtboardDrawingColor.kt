/*
 * Picks the stroke color from the tools state's current mode each time it is invoked, so a mode or
 * color change applies on the next call.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.ui.graphics.Color
import fm.here.core.features.board.data.BoardElement
import fm.here.design.theme.ColorPalette

internal class ArtboardDrawingColor(
    private val toolsState: FocusedArtboardToolsState,
    private val element: BoardElement.Artboard,
) : () -> Color {
    // Erasing paints with the artboard's background color
    override fun invoke() = when (toolsState.selectedMode) {
        FocusedArtboardToolsState.Mode.DRAW -> toolsState.selectedColor
        // An artboard with no background color erases with white.
        FocusedArtboardToolsState.Mode.ERASE -> element.backgroundColor ?: ColorPalette.white
    }
}

/*
 * Writes a picked color into the tools state's selectedColor, which ArtboardDrawingColor returns
 * in DRAW mode.
 */
package fm.here.ui.features.room.focused.artboard

import androidx.compose.ui.graphics.Color

internal class SelectedColorSetter(
    private val toolsState: FocusedArtboardToolsState,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        toolsState.selectedColor = color
    }
}

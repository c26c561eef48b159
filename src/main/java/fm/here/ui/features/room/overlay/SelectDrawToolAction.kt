package fm.here.ui.features.room.overlay

import androidx.compose.ui.graphics.Color
import fm.here.ui.features.room.overlay.tools.RoomCanvasTool

/** Selects the draw tool with the given color. */
internal class SelectDrawToolAction(private val overlayState: RoomOverlayState) : (Color) -> Unit {
    /**
     * Builds a new Draw tool on each call, carrying only the given color.
     */
    override fun invoke(color: Color) = overlayState.selectTool(RoomCanvasTool.Draw(color = color))
}

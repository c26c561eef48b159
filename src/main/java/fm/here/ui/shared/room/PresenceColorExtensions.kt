/*
 * Maps each presence color to its theme palette color for drawing, as a when with no else branch,
 * so each enum case needs its own entry.
 */
package fm.here.ui.shared.room

import androidx.compose.ui.graphics.Color
import fm.here.core.features.room.data.PresenceColor
import fm.here.design.theme.ColorPalette

fun PresenceColor.toColor(): Color {
    return when (this) {
        PresenceColor.Green -> ColorPalette.hereGreen
        PresenceColor.Magenta -> ColorPalette.hereMagenta
        PresenceColor.Yellow -> ColorPalette.hereYellow
        PresenceColor.Orange -> ColorPalette.hereOrange
        PresenceColor.Lime -> ColorPalette.hereLime
        PresenceColor.Seafoam -> ColorPalette.hereSeafoam
        PresenceColor.Blue -> ColorPalette.hereBlue
        PresenceColor.Violet -> ColorPalette.hereViolet
        // Unknown falls back to the purple palette color.
        PresenceColor.Unknown -> ColorPalette.herePurple
    }
}

/*
 * Holds one artboard line's observable drawing state as Compose snapshot state: its colour, its
 * draw mode and the points it passes through.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BpOffset
import fm.here.core.features.board.data.Line

class ArtboardLineState(
    color: Color = Color.Unspecified,
    mode: Line.Mode = Line.Mode.DRAW,
) {
    /**
     * The setter is internal, so only this module can restyle the line; composable readers
     * recompose on change.
     */
    var color: Color by mutableStateOf(color)
        internal set
    var mode: Line.Mode by mutableStateOf(mode)
        internal set
    /**
     * The reference is a val, so the list is changed in place rather than replaced, and observers
     * see additions and removals.
     */
    val positions: SnapshotStateList<BpOffset> = mutableStateListOf<BpOffset>()
}

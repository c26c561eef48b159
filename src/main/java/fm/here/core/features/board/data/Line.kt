/*
 * A parcelable drawn stroke: its points in order, an optional colour written through
 * ColorParceler, and a mode that says whether it draws or erases.
 */
package fm.here.core.features.board.data

import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.core.data.BpOffset
import fm.here.core.parceler.ColorParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

@Parcelize
data class Line(
    val color: @WriteWith<ColorParceler> Color?,
    val mode: Mode,
    val points: List<BpOffset>,
) : Parcelable {

    @Parcelize
    enum class Mode : Parcelable {
        DRAW, ERASE, UNKNOWN;
    }
}

package fm.here.core.data

import android.os.Parcelable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import fm.here.base.data.Angle
import fm.here.core.parceler.ColorParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/**
 * Represents a brush.
 */
@Stable
public sealed interface Brush : Parcelable {
    /**
     * Represents a solid color brush.
     *
     * @property color The color used by the brush.
     */
    @Stable
    @Parcelize
    public data class SolidColor(
        val color: @WriteWith<ColorParceler> Color,
    ) : Brush, Parcelable

    /**
     * Represents a linear gradient brush.
     *
     * @property cssAngle The angle of the gradient.
     * @property stops The stops of the gradient.
     */
    @Stable
    @Parcelize
    public data class LinearGradient(
        val cssAngle: Angle,
        val stops: List<Pair<Float, Color>>,
    ) : Parcelable, Brush
}

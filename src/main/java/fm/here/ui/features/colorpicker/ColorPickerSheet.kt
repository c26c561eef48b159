/*
 * Describes the color picker as a bottom modal sheet opened with a starting color, which
 * ColorParceler carries through parcelling, and which closes with a ColorPicker.Result.
 */
package fm.here.ui.features.colorpicker

import androidx.compose.ui.graphics.Color
import fm.here.core.parceler.ColorParceler
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlin.reflect.KClass

@Parcelize
data class ColorPickerSheet(
    @TypeParceler<Color, ColorParceler> val color: Color
) : Destination(ModalSheetOrigin.Bottom),
    DestinationForResult<ColorPicker.Result> {

    /**
     * Tells the navigation layer which result class to expect when this sheet pops.
     */
    override fun resultType(): KClass<ColorPicker.Result> = ColorPicker.Result::class
}

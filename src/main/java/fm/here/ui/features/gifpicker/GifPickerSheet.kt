/*
 * Names the GIF picker as a parcelable destination shown as a bottom modal sheet, opened in the
 * given mode (GIF unless set) and yielding a GifPicker.Result.
 */
package fm.here.ui.features.gifpicker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

/** Entry point for the GIF picker modal sheet. */
@Parcelize
data class GifPickerSheet(val mode: GifPicker.Mode = GifPicker.Mode.GIF) :
    Destination(origin = ModalSheetOrigin.Bottom), DestinationForResult<GifPicker.Result> {
    override fun resultType(): KClass<GifPicker.Result> = GifPicker.Result::class
}

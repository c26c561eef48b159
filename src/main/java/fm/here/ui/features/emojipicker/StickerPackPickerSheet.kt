/*
 * Declares the picker as a destination that opens as a bottom modal sheet and produces a
 * StickerPackPicker.Result.
 */
package fm.here.ui.features.emojipicker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult

import kotlin.reflect.KClass

import kotlinx.parcelize.Parcelize

@Parcelize
internal data object StickerPackPickerSheet : Destination(
    origin = ModalSheetOrigin.Bottom,
), DestinationForResult<StickerPackPicker.Result> {
    /**
     * Reports which result class this destination returns.
     */
    override fun resultType(): KClass<StickerPackPicker.Result> = StickerPackPicker.Result::class
}

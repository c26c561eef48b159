/*
 * A parcelable bottom-sheet destination that yields an EmojiPickerResult; its only argument,
 * emotes, chooses the picker mode.
 */
package fm.here.ui.features.emojipicker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class EmojiPickerSheet(
    val emotes: Boolean,
) : Destination(origin = ModalSheetOrigin.Bottom),
    DestinationForResult<EmojiPicker.EmojiPickerResult> {
    /**
     * Ties this destination to the class of its result.
     */
    override fun resultType(): KClass<EmojiPicker.EmojiPickerResult> = EmojiPicker.EmojiPickerResult::class
}

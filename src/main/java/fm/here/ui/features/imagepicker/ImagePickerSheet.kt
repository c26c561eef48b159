/*
 * A bottom-sheet destination whose declared result is PickedMedia; allowVideos defaults to false
 * when not given.
 */
package fm.here.ui.features.imagepicker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class ImagePickerSheet(val allowVideos: Boolean = false) : Destination(ModalSheetOrigin.Bottom), DestinationForResult<PickedMedia> {
    override fun resultType(): KClass<PickedMedia> = PickedMedia::class
}

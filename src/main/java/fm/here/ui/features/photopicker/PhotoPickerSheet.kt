/*
 * Defines the photo picker as a bottom modal sheet destination that returns a PhotoPicker.Result,
 * opening the back camera at full resolution unless told otherwise.
 */
package fm.here.ui.features.photopicker

import fm.here.core.data.ImageSize
import fm.here.design.components.ModalSheetOrigin
import fm.here.ui.shared.camera.CameraType
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

@Parcelize
data class PhotoPickerSheet(
    val defaultCamera: CameraType = CameraType.Back,
    val imageSize: ImageSize = ImageSize.FullResolution,
) : Destination(ModalSheetOrigin.Bottom), DestinationForResult<PhotoPicker.Result> {
    override fun resultType(): KClass<PhotoPicker.Result> = PhotoPicker.Result::class
}

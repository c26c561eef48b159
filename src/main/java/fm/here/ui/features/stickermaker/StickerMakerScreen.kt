/*
 * Declares the sticker maker as a parcelable singleton destination opened from
 * ModalSheetOrigin.Bottom, with StickerMaker.Result as its result type.
 */
package fm.here.ui.features.stickermaker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult

import kotlin.reflect.KClass

import kotlinx.parcelize.Parcelize

@Parcelize
data object StickerMakerScreen : Destination(ModalSheetOrigin.Bottom), DestinationForResult<StickerMaker.Result> {
  override fun resultType(): KClass<StickerMaker.Result> {
    return StickerMaker.Result::class
  }
}

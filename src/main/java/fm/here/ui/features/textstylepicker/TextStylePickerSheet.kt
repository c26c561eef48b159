/*
 * Declares the text style picker as a navigation destination that opens as a bottom modal sheet.
 */
package fm.here.ui.features.textstylepicker

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object TextStylePickerSheet : Destination(
    ModalSheetOrigin.Bottom,
)

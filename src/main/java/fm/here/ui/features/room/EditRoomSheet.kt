/*
 * Declares the edit-room destination as a single parcelable object that opens as a bottom sheet.
 */
package fm.here.ui.features.room

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object EditRoomSheet : Destination(ModalSheetOrigin.Bottom)

/*
 * Declares the room-call screen as one parcelable destination shown as a bottom modal sheet.
 */
package fm.here.ui.features.room.call

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object RoomCallSheet : Destination(
    origin = ModalSheetOrigin.Bottom,
)

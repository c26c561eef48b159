/*
 * Declares the room waitlist as a parcelable navigation destination shown as a bottom modal sheet.
 */
package fm.here.ui.features.room.waitlist

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object RoomWaitlistSheet : Destination(origin = ModalSheetOrigin.Bottom)

/*
 * Bottom-sheet navigation destination for room settings, held as a parcelable singleton.
 */
package fm.here.ui.features.room.settings

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

import kotlinx.parcelize.Parcelize

@Parcelize
object RoomSettingsSheet : Destination(ModalSheetOrigin.Bottom)

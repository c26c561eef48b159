/*
 * A parcelable singleton destination for the friend sheet, shown as a bottom-origin modal sheet.
 */
package fm.here.ui.features.lobby.message

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object MessageFriendsSheet : Destination(ModalSheetOrigin.Bottom)

/*
 * Declares the call-friends destination shown as a modal sheet that rises from the bottom.
 */
package fm.here.ui.features.lobby.call

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object CallFriendsSheet : Destination(ModalSheetOrigin.Bottom)

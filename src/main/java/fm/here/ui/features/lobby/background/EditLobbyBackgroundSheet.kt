/*
 * Parcelable bottom-sheet destination whose class is the key for this feature's presenter and UI.
 */
package fm.here.ui.features.lobby.background

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object EditLobbyBackgroundSheet : Destination(origin = ModalSheetOrigin.Bottom)

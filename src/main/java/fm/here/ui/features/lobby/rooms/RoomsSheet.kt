package fm.here.ui.features.lobby.rooms

import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

/**
 * Rooms grid as a bottom-sheet destination, hosting its own room-creation
 * sub-flow.
 */
@Parcelize
public object RoomsSheet : Destination(origin = ModalSheetOrigin.Bottom)

/**
 * Always returns the single RoomsSheet object, which always has a bottom origin.
 */
public fun RoomsSheet(): Destination = RoomsSheet

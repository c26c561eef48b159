package fm.here.ui.features.lobby.rooms

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

/** Lobby rooms grid as a navigable destination. */
@Parcelize
public object RoomsScreen : Destination()

/**
 * Always returns the single RoomsScreen object, typed as Destination.
 */
public fun RoomsScreen(): Destination = RoomsScreen

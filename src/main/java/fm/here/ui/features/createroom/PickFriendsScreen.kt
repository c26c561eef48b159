package fm.here.ui.features.createroom

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

/**
 * A single argument-free destination, parcelable so it can be saved with navigation state.
 */
@Parcelize
data object PickFriendsScreen : Destination()

/*
 * Declares the call-friends screen as a parcelable navigation destination with the default origin.
 */
package fm.here.ui.features.lobby.call

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object CallFriendsScreen : Destination()

/*
 * A parcelable singleton destination that identifies the friend-picking screen.
 */
package fm.here.ui.features.lobby.message

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object MessageFriendsScreen : Destination()

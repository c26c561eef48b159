/*
 * Declares the lobby as a parcelable navigation destination, with a factory function that returns
 * the single object.
 */
package fm.here.ui.features.lobby

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object LobbyScreen : Destination()

fun LobbyScreen(): Destination = LobbyScreen

/*
 * A parcelable singleton destination for the groups lobby, plus a function returning it.
 */
package fm.here.ui.features.lobby.groups

import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
object GroupsScreen : Destination()

fun GroupsScreen(): Destination = GroupsScreen

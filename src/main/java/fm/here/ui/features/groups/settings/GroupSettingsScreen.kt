/*
 * Parcelable navigation destination carrying the id of the group whose settings open.
 */
package fm.here.ui.features.groups.settings

import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupSettingsScreen(val groupId: GroupId) : Destination()

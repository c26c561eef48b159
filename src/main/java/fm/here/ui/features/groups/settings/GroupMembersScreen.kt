/*
 * A parcelable navigation destination that identifies the group-members screen by its group id.
 */
package fm.here.ui.features.groups.settings

import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupMembersScreen(val groupId: GroupId) : Destination()

/*
 * Navigation destination for the add-friends bottom sheet; it carries the group id and is
 * parcelable.
 */
package fm.here.ui.features.groups.settings

import fm.here.core.data.GroupId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupAddFriendsSheet(val groupId: GroupId) :
    Destination(ModalSheetOrigin.Bottom)

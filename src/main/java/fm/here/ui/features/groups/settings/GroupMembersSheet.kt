/*
 * Wraps a GroupMembersScreen for the given group with sheet presentation info, yielding a
 * HereScreen that can be navigated to.
 */
package fm.here.ui.features.groups.settings

import fm.here.core.data.GroupId
import fm.here.uicore.navigation.HereScreen
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo

fun GroupMembersSheet(groupId: GroupId): HereScreen =
  PresentableScreen(GroupMembersScreen(groupId), PresentationInfo.Sheet())

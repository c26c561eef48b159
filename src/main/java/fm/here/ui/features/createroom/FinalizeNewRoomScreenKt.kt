/*
 * Two overloads build the destination, choosing the variant by the argument's type: a GroupId
 * gives ForGroup, and a PersistentSet of UserIds gives Standalone. Both return the plain
 * Destination type, so callers never name the subclasses.
 */
@file:JvmName("FinalizeNewRoomScreenKt")

package fm.here.ui.features.createroom

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination

import kotlinx.collections.immutable.PersistentSet

public fun FinalizeNewRoomScreen(
    groupId: GroupId,
    templateId: BoardId?,
    templateName: String?,
): Destination = FinalizeNewRoomScreen.ForGroup(
    groupId = groupId,
    templateId = templateId,
    templateName = templateName
)

public fun FinalizeNewRoomScreen(
    memberIds: PersistentSet<UserId>,
    templateId: BoardId?,
    templateName: String?,
): Destination = FinalizeNewRoomScreen.Standalone(
    memberIds = memberIds,
    templateId = templateId,
    templateName = templateName
)

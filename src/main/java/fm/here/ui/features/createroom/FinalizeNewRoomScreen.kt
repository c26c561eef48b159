/*
 * Defines the navigation destination for the last room-creation step, in two forms: one for a room
 * inside an existing group and one for a standalone room with chosen members. Both carry an
 * optional template id and name; the analytics title is shared and skipped when parcelling.
 */
package fm.here.ui.features.createroom

import android.os.Parcelable

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.uicore.navigation.Destination

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

sealed class FinalizeNewRoomScreen : Destination() {
    abstract val templateId: BoardId?
    abstract val templateName: String?

    @IgnoredOnParcel
    override val analyticsTitle = "FinalizeNewRoomScreen"

    @Parcelize
    data class ForGroup(
        val groupId: GroupId,
        override val templateId: BoardId?,
        override val templateName: String?,
    ) : FinalizeNewRoomScreen(), Parcelable

    @Parcelize
    data class Standalone(
        val memberIds: Set<UserId>,
        override val templateId: BoardId?,
        override val templateName: String?,
    ) : FinalizeNewRoomScreen(), Parcelable
}

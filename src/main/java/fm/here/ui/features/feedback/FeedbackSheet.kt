/*
 * Parcelable navigation destination for a bottom sheet that records which group or room the
 * feedback concerns and returns a Feedback.Result to its caller.
 */
package fm.here.ui.features.feedback

import android.os.Parcelable

import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult

import kotlinx.parcelize.Parcelize

@Parcelize
data class FeedbackSheet(
    val source: FeedbackSource
) : Destination(
    ModalSheetOrigin.Bottom
), DestinationForResult<Feedback.Result> {

    override fun resultType() = Feedback.Result::class

    /**
     * Sealed, so the presenter's when over Group and Room needs no else branch.
     */
    sealed interface FeedbackSource : Parcelable {
        @Parcelize
        data class Group(val groupId: GroupId) : FeedbackSource

        @Parcelize
        data class Room(val roomId: BoardId) : FeedbackSource
    }
}

/*
 * Holds one lobby room's summary as an immutable value that can be written to an Android Parcel,
 * with an all-blank instance for defaults. The Instant and Color fields are written through the
 * named parcelers, and the top-level CREATOR gives hand-written code the generated creator.
 */
package fm.here.core.features.lobby.data

import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.core.data.GroupId
import fm.here.core.data.MemberRole
import fm.here.core.data.Url
import fm.here.core.parceler.ColorParceler
import fm.here.core.parceler.InstantParceler
import kotlinx.datetime.Instant
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import kotlinx.parcelize.WriteWith

/**
 * Only roomId, title, role and pushEnabled are non-null, and every other field may be absent.
 */
@Parcelize
data class RoomSummary(
    val roomId: BoardId,
    val title: String,
    val role: MemberRole,
    val lastAccess: @WriteWith<InstantParceler> Instant?,
    val creatorId: UserId?,
    val backgroundColor: @WriteWith<ColorParceler> Color?,
    val backgroundUrl: Url?,
    val groupId: GroupId?,
    val templateImageUrl: Url?,
    val pushEnabled: Boolean,
    val urlAlias: String?
) : Parcelable {
    companion object {
        /**
         * Blank placeholder: empty id and title, UNKNOWN role, push off, and every nullable field
         * null.
         */
        val EMPTY = RoomSummary(
            roomId = BoardId.EMPTY,
            title = "",
            role = MemberRole.UNKNOWN,
            lastAccess = null,
            creatorId = null,
            backgroundColor = null,
            backgroundUrl = null,
            groupId = null,
            templateImageUrl = null,
            pushEnabled = false,
            urlAlias = null,
        )
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val RoomSummary.Companion.CREATOR: Parcelable.Creator<RoomSummary> get() = parcelableCreator()

package fm.here.core.features.chat.data

import android.os.Parcelable
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.ImageData
import fm.here.core.data.MemberRole
import fm.here.core.parceler.InstantParceler
import kotlinx.datetime.Instant
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlinx.parcelize.parcelableCreator

/**
 * One chat (a DM or a group's chat) as the chat list shows it, seen by the current user: role is
 * that user's role, and a DM names the other member.
 */
@Parcelize
@TypeParceler<Instant, InstantParceler>()
data class ChatSummary(
    val id: ChatId,
    val title: String?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val members: Members,
    /** Use theme/skin background if possible */
    val backgroundLegacy: ImageData?,
    val lastReadMessage: MessageId?,
    val unreadCount: Int,
    val groupId: GroupId,
    val groupName: String?,
    val theme: ChatTheme?,
    val isNotificationsOn: Boolean,
    val role: MemberRole?,
) : Parcelable {

    sealed interface Members : Parcelable {
        /** Every member id; a DM whose other member is unknown lists only the user. */
        fun all(): List<UserId>

        operator fun contains(userId: UserId): Boolean = userId in all()

        @Parcelize
        data class Dm(val userId: UserId, val otherUserId: UserId?) : Members {
            override fun all(): List<UserId> = listOfNotNull(userId, otherUserId)
        }

        @Parcelize
        data class Group(val memberIds: Set<UserId>) : Members {
            override fun all(): List<UserId> = memberIds.toList()
        }
    }

    companion object {
        /** A blank DM, the starting point of previews. */
        val EMPTY = ChatSummary(
            id = ChatId(""),
            title = null,
            createdAt = Instant.DISTANT_PAST,
            updatedAt = Instant.DISTANT_PAST,
            members = Members.Dm(UserId.EMPTY, null),
            backgroundLegacy = null,
            lastReadMessage = null,
            unreadCount = 0,
            groupId = GroupId(""),
            groupName = null,
            theme = null,
            isNotificationsOn = true,
            role = null,
        )
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val ChatSummary.Companion.CREATOR: Parcelable.Creator<ChatSummary> get() = parcelableCreator()

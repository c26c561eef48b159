/*
 * Maps a chat summary from the data layer to the UI model, choosing a group or direct-message
 * variant from the kind of members it holds. The caller supplies the chat's latest message and a
 * map of known users, which fill in the sender, the preview members and the other participant.
 * `title` gives the same title fallbacks as `toUi` without building the whole model.
 */
package fm.here.ui.features.chats

import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.toImageData
import fm.here.design.components.profile.UserSummary
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import fm.here.core.features.chat.data.ChatSummary as ChatSummaryDto

fun ChatSummaryDto.toUi(
  latestMessage: ChatMessage?,
  users: PersistentMap<UserId, UserSummary>,
  selfUserId: UserId,
  membersToShow: PersistentSet<UserId>,
): ChatSummary {
  // With no latest message, the chat's own creation time is used as the update time.
  val updatedAt = latestMessage?.createdAt ?: this.createdAt
  // The `when` covers both member kinds with no else branch, so a new kind would not compile until
  // it is handled here.
  return when (val members = this.members) {
    is ChatSummaryDto.Members.Group -> {
      // Ids in `membersToShow` that are missing from `users` become null entries in
      // `previewMembers` rather than being dropped.
      ChatSummary.Group(
        id = this.id,
        latestMessage = latestMessage,
        isMuted = !this.isNotificationsOn,
        title = this.title ?: groupName ?: "",
        unreadCount = this.unreadCount,
        updatedAt = updatedAt,
        backgroundImage = this.theme?.skin?.background?.toImageData() ?: this.backgroundLegacy,
        groupId = this.groupId,
        members = members.memberIds.toImmutableSet(),
        previewMembers =
          membersToShow.map { id -> users[id] }.toImmutableList(),
        latestMessageSender =
          if (latestMessage?.userId == selfUserId) {
            // Messages sent by the current user get no sender.
            null
          } else {
            latestMessage?.userId?.let {
              users[it]
            }
          },
        secondaryFont = this.theme?.primaryFont,
      )
    }
    is ChatSummaryDto.Members.Dm -> {
      // `recipient` is null when there is no other user id or that id is not in `users`; the title
      // then goes title, displayName, username, and finally "".
      val recipient = members.otherUserId?.let { users[it] }
      ChatSummary.Dm(
        id = this.id,
        groupId = this.groupId,
        title = this.title ?: recipient?.displayName ?: recipient?.username ?: "",
        latestMessage = latestMessage,
        updatedAt = updatedAt,
        unreadCount = this.unreadCount,
        backgroundImage = this.theme?.skin?.background?.toImageData() ?: this.backgroundLegacy,
        isMuted = !this.isNotificationsOn,
        secondaryFont = this.theme?.primaryFont,
        otherUserId = members.otherUserId,
        otherUser = recipient,
      )
    }
  }
}

fun ChatSummaryDto.title(users: PersistentMap<UserId, UserSummary>): String =
  when (val members = this.members) {
    is ChatSummaryDto.Members.Group -> title ?: groupName ?: ""
    is ChatSummaryDto.Members.Dm -> {
      // The second `let` is a plain call, so with no other user id it still runs on null and
      // yields "".
      title ?: members.otherUserId?.let { users[it] }.let {
        it?.displayName ?: it?.username ?: ""
      }
    }
  }

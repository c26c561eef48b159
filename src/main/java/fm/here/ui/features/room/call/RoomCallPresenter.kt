/*
 * Builds the state for a room's call sheet. It merges the user's friend ids, the room's members
 * and presence, and friend profiles with online status into a sorted, searchable list of friends
 * who are neither banned nor already in the room. Profile and online-status observation follows
 * the current friend id set. Tapping a friend sends a room invite by DM and marks that user as
 * pending; if the send fails, the user moves to failed until a reset event removes them.
 */
package fm.here.ui.features.room.call

import fm.here.core.data.BoardId
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.orEmpty
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState
import fm.here.uicore.util.retainedFlowState

import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class RoomCallPresenter(
  private val analytics: Analytics,
  private val chatRepository: ChatRepository,
  private val friendsRepository: FriendsRepository,
  private val onlineStatusRepository: OnlineStatusRepository,
  private val roomId: BoardId,
  private val roomMemberRepository: RoomMemberRepository,
  private val roomPresenceRepository: RoomPresenceRepository,
  private val userProfileRepository: UserProfileRepository,
) : Presenter<RoomCall.State> {

  @Composable
  override fun present(): RoomCall.State {
    val scope = rememberCoroutineScope()
    // An empty query means no filtering in notPresentFriends.
    var query by remember { mutableStateOf("") }

    val friendIds by rememberStateFlowAsState {
      friendsRepository.friendIds.mapState { it.result.orEmpty() }
    }
    val members by rememberStateFlowAsState {
      roomMemberRepository.observe(roomId).mapState {
        it.result.orEmpty()
      }.mapState { members ->
        members.associateBy { member ->
          member.id
        }.toImmutableMap()
      }
    }
    // Starts as an empty map; mapNotNull skips emissions whose result is null, so such an emission
    // does not replace the last presence map.
    val present by retainedFlowState(emptyImmutableMap()) {
      roomPresenceRepository.observe(roomId).mapNotNull { it.result }
    }
    // friendIds is passed in so profile observation follows the current friend set; a null result
    // becomes an empty map.
    val profiles by rememberStateFlowAsState(friendIds) {
      userProfileRepository.observe(friendIds).mapState { it.result ?: emptyImmutableMap() }
    }
    val onlineStatuses by rememberStateFlowAsState(friendIds) {
      onlineStatusRepository.observe(friendIds)
    }
    val users by remember {
      derivedStateOf {
        // Only friends with a loaded profile become users; a friend with no online status entry
        // gets null passed to toDesign.
        profiles.mapValues { (userId, profile) ->
          profile.toDesign(onlineStatuses[userId])
        }.toImmutableMap()
      }
    }
    val banned by remember {
      derivedStateOf {
        // Sorting by token gives the banned ids a stable order regardless of map iteration order.
        members.entries
          .filter { (_, member) -> member.isBanned }
          .map { (userId, _) -> userId }
          .sortedBy { it.token }.toImmutableList()
      }
    }
    val notPresentFriends by remember {
      derivedStateOf {
        // Example: friends {a, b, c}, banned [b], present keys {c} leaves {a}, and a is kept only
        // if users holds a profile for it.
        val notPresentFriends = (friendIds - banned - present.keys).mapNotNull { users[it] }
        // The match ignores case and checks display name or username; a null name counts as empty,
        // so it cannot match a non-empty query.
        val filteredNotPresentFriends = if (query.isNotEmpty()) {
          notPresentFriends.filter { user ->
            (user.displayName.orEmpty().contains(query, ignoreCase = true) ||
              user.username.orEmpty().contains(query, ignoreCase = true))
          }
        } else {
          notPresentFriends
        }
        // Sort key falls back from display name to username to the id token, so every user has a
        // key.
        filteredNotPresentFriends.sortedBy { it.displayName ?: it.username ?: it.id.token }
          .toImmutableList()
      }
    }

    var failedCalls by remember { mutableStateOf<Set<UserId>>(emptySet()) }
    var pendingCalls by remember { mutableStateOf<Set<UserId>>(emptySet()) }

    return RoomCall.State(
      roomId = roomId,
      friends = notPresentFriends,
      pendingCalls = pendingCalls.toImmutableSet(),
      failedCalls = failedCalls.toImmutableSet(),
      send = { event ->
        when (event) {
          is RoomCall.Event.OnCallFriendClick -> {
            scope.launch {
              // Marked pending before the suspending send, so the state reflects the call while
              // the DM is in flight.
              pendingCalls = pendingCalls + event.userId

              val result = chatRepository.sendDm(
                userId = event.userId,
                pendingMessageId = PendingMessageId.new(),
                message = MessageContent.Invite(roomId = roomId),
              )

              // memberCount and onlineMemberCount read the member and presence maps as they are
              // when the result arrives.
              result.onSuccess { (chatId, _) ->
                analytics.chatMessageSent(
                  source = Analytics.ChatMessageSentSource.OTHER,
                  chatId = chatId.token,
                  types = setOf(Analytics.ChatMessageType.INVITE),
                  inviteSource = Analytics.InviteSource.ROOM_FRIENDS_SHEET,
                  mediaDuration = null,
                  memberCount = members.size,
                  onlineMemberCount = present.size,
                )
              }

              // Only failure removes the user from pendingCalls; after a success the user stays
              // pending.
              result.onFailure {
                pendingCalls -= event.userId
                failedCalls += event.userId
              }
            }
          }

          is RoomCall.Event.OnResetCallFailed -> {
            // Clears only the failed mark; the user is not added back to pendingCalls.
            failedCalls -= event.userId
          }

          is RoomCall.Event.OnQueryUpdated -> {
            // Updating query makes notPresentFriends recompute its filtered list.
            query = event.query
          }
        }
      },
    )
  }
}

/*
 * Builds the chats screen state by combining chat summaries, latest messages, friend ids, online
 * statuses and user profiles from their repositories. Member ids come from the chat summaries and
 * feed both the online-status and profile lookups. The profiles are then merged with the statuses
 * into one design model per user. Chat list entries come from a child presenter, and the send
 * callback turns UI events into navigation to a chat screen.
 */
package fm.here.ui.features.chats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

class ChatsPresenter(
  private val chatListPresenter: ChatListPresenter,
  private val chatRepository: ChatRepository,
  private val friendsRepository: FriendsRepository,
  private val navigator: Navigator,
  private val onlineStatusRepository: OnlineStatusRepository,
  private val userId: UserId,
  private val userProfileRepository: UserProfileRepository,
) : Presenter<Chats.State> {
  @Composable
  override fun present(): Chats.State {
    // Nullable until the repository emits, so readers below fall back to empty values.
    val chats by rememberStateFlowAsState { chatRepository.chatSummaries }

    val memberIds by remember {
      // Flattens all members of every chat into a set, so someone in three chats appears once;
      // with no chats the set is empty.
      derivedStateOf { chats?.values.orEmpty().flatMap { it.members.all() }.toImmutableSet() }
    }

    val latestMessages by rememberStateFlowAsState { chatRepository.latestMessages }
    val friendIds by
      rememberStateFlowAsState { friendsRepository.friendIds.mapState { it.result } }
    val onlineStatuses by
      rememberStateFlowAsState(memberIds) { onlineStatusRepository.observe(memberIds) }

    // Profiles of all chat members plus the current user
    val userProfiles by
      rememberStateFlowAsState(memberIds) {
        // The current user is added so their own profile loads even with no chats; set semantics
        // drop the duplicate if they are already a member.
        userProfileRepository.observe(memberIds + userId).mapState {
          // A missing result becomes an empty map rather than null.
          it.result ?: emptyImmutableMap()
        }
      }

    val users by remember {
      derivedStateOf {
        // Each profile is converted with the status found under the same user id.
        userProfiles
          .mapValues { (userId, profile) -> profile.toDesign(onlineStatuses[userId]) }
          .toImmutableMap()
      }
    }

    // Its null chat list becomes an empty list below.
    val chatListState = chatListPresenter.present()

    return Chats.State(
      chats = chatListState.chats ?: emptyImmutableList(),
      friendIds = friendIds,
      latestMessages = latestMessages ?: emptyImmutableMap(),
      users = users,
      userId = userId,
      send = { event ->
        when (event) {
          is Chats.Event.GoToChat -> {
            // Existing chats are opened by chat id.
            navigator.goTo(ChatScreen(event.chatId))
          }
          is Chats.Event.OnNewChatClick -> {
            // New chats are opened by the other user's id instead.
            navigator.goTo(ChatScreen(event.userId))
          }
        }
      },
    )
  }
}

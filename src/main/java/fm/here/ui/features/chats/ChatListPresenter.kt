/*
 * Builds the chat list screen state from repository flows inside a Compose presenter. Chat
 * summaries give each chat a capped set of members, and that set decides which user profiles are
 * observed, together with the current user's. Observed profiles are turned into design users, and
 * each summary is mapped to a UI chat using its latest message, those users and its member set.
 * Each derived state recomputes only when the states it reads change.
 */
package fm.here.ui.features.chats

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.immutableSetOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

class ChatListPresenter(
    private val chatRepository: ChatRepository,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository
) : Presenter<ChatListState> {

    @Composable
    override fun present(): ChatListState {
        val chatSummaries by rememberStateFlowAsState { chatRepository.chatSummaries }
        // Keeps at most MaxGroupUsers members per chat, taken in the order all() yields them, so a
        // chat with 25 members keeps its first 10; with no summaries yet the map is empty.
        val membersToShowPerChat by remember {
            derivedStateOf {
                (chatSummaries?.values ?: emptyList())
                    .associate { chat ->
                        chat.id to chat.members.all()
                            .take(MaxGroupUsers)
                            .toImmutableSet()
                    }.toImmutableMap()
            }
        }
        val latestChatMessages by rememberStateFlowAsState { chatRepository.latestMessages }
        // Profiles are re-observed whenever the set of members to show changes
        val userProfiles by rememberStateFlowAsState(membersToShowPerChat) {
            // The own user id is always added, and flattening into a set observes a user shared by
            // several chats only once; a null result becomes an empty map.
            userProfileRepository.observe(
                membersToShowPerChat.values.flatten().toSet() + userId
            ).mapState { it.result ?: emptyImmutableMap() }
        }
        val users by remember {
            derivedStateOf {
                userProfiles
                    .mapValues { it.value.toDesign() }
                    .toImmutableMap()
            }
        }
        val chats by remember {
            derivedStateOf {
                // Stays null until summaries arrive, keeping that apart from an empty list; the
                // result is ordered by updatedAt, newest first.
                chatSummaries?.values
                    ?.map {
                        it.toUi(
                            latestMessage = latestChatMessages?.get(it.id),
                            users = users,
                            selfUserId = userId,
                            membersToShow = membersToShowPerChat[it.id] ?: immutableSetOf(),
                        )
                    }
                    ?.sortedByDescending { it.updatedAt }
                    ?.toImmutableList()
            }
        }

        return ChatListState(
            chats = chats,
        )
    }

    companion object {
        private const val MaxGroupUsers = 10
    }
}

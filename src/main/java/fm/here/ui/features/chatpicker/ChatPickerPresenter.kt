/*
 * Builds the chat picker's screen state from the chat summaries, the members' profiles and the set
 * of selected users passed in on each composition. Chat summaries drive a profile lookup, and both
 * feed derived values: a DM target when exactly one user is selected, and non-DM chats split into
 * groups already holding every selected user and groups that would need invites. The send callback
 * turns UI events into navigation or, for an invite, a coroutine that adds the selected users
 * before opening that chat.
 */
package fm.here.ui.features.chatpicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow

import com.slack.circuit.runtime.Navigator

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.ui.features.chatpicker.ChatPicker.Event
import fm.here.ui.features.chatpicker.ChatPicker.State
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.groups.CreateGroupScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.retainedFlowState
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class ChatPickerPresenter(
    private val chatRepository: ChatRepository,
    private val groupsRepository: GroupsRepository,
    private val navigator: Navigator,
    private val userProfileRepository: UserProfileRepository,
) {
    @Composable
    fun present(selectedUsers: PersistentSet<UserId>): State {
        val scope = rememberCoroutineScope()

        // rememberUpdatedState lets the remembered derivedStateOf blocks and the send lambda read
        // the newest selection instead of the one captured at first composition.
        val selectedUsersNow by rememberUpdatedState(selectedUsers)

        val chats by rememberStateFlowAsState {
            chatRepository
                .chatSummaries
                .mapState { it?.values?.toImmutableList() }
        }

        val profiles by retainedFlowState(emptyImmutableMap()) {
            // snapshotFlow re-emits the member set whenever chats changes, and transformLatest
            // cancels the previous profile observation so only the newest set is watched; a null
            // result becomes an empty map.
            snapshotFlow {
                // Profiles are only needed for the members the carousel shows per chat.
                (chats ?: emptyList())
                    .flatMap { chat ->
                        chat.members.all().take(MaxPackedCircles)
                    }.toImmutableSet()
            }.transformLatest { emitAll(userProfileRepository.observe(it)) }
                .map { it.result?.toImmutableMap() ?: emptyMap<UserId, UserProfile>().toImmutableMap() }
        }

        val dmUser by remember {
            derivedStateOf {
                // Null when zero or several users are selected, and also until that single user's
                // profile has loaded.
                selectedUsersNow.singleOrNull()?.let { profiles[it]?.toDesign() }
            }
        }

        // Example: with {A,B} selected, group {A,B,C} is in common, while {A,C,D} and {C,D} are to
        // invite, with {A,C,D} first because it shares one selected user. Ties fall back to
        // smaller member count first. With an empty selection, containsAll is true, so every
        // non-DM chat is in common.
        val groupChats by remember {
            derivedStateOf {
                (chats ?: emptyList())
                    .asSequence()
                    .filter { it.members !is ChatSummary.Members.Dm }
                    .partition { chat -> chat.members.all().containsAll(selectedUsersNow) }
                    .let { (inCommon, toInvite) ->
                        inCommon.sortedBy { it.members.all().size }.toImmutableList() to
                            toInvite
                                .sortedWith(
                                    compareByDescending<ChatSummary> { it.members.all().intersect(selectedUsersNow).size }
                                        .thenBy { it.members.all().size },
                                ).toImmutableList()
                    }
            }
        }

        val users by remember {
            derivedStateOf {
                profiles
                    .mapValues { (_, profile) -> profile.toDesign() }
                    .toImmutableMap()
            }
        }

        // Holds the group whose add-members call is running so the UI can show progress; it is
        // cleared after the call whatever the result.
        var invitingToGroup by remember { mutableStateOf<GroupId?>(null) }

        return State(
            dmUser = dmUser,
            groupsInCommon = groupChats.first,
            groupsToInvite = groupChats.second,
            invitingToGroup = invitingToGroup,
            users = users,
            send = {
                when (it) {
                    is Event.OnDmClick -> navigator.goTo(ChatScreen(it.userId))
                    is Event.OnGroupInCommonClick -> navigator.goTo(ChatScreen(it.groupId))
                    is Event.OnGroupToInviteClick -> scope.launch {
                        invitingToGroup = it.groupId
                        // Navigates only on success; on failure the picker stays open and the flag
                        // is still cleared.
                        if (groupsRepository.addMembers(it.groupId, selectedUsersNow).isSuccess) {
                            navigator.goTo(ChatScreen(it.groupId))
                        }
                        invitingToGroup = null
                    }
                    is Event.OnNewGroupClick -> navigator.goTo(CreateGroupScreen(
                        false,
                        true,
                        true,
                        selectedUsersNow,
                    ))
                }
            },
        )
    }
}

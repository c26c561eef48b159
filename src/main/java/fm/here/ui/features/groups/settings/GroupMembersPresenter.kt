/*
 * Builds the Circuit state for a group's member list by observing the group's chat, then the
 * profiles of its members, and mapping them to design models. Until the chat emits, the state is
 * Loading, and a failed chat result yields Error. Member clicks log analytics and open a profile
 * sheet. Removals run in the composition's coroutine scope, and the ids still being removed are
 * exposed in the Loaded state.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.data.MemberRole
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.groups.GroupsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.ui.features.groups.settings.GroupMembers.Event
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.data.toDesign
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentSet
import fm.here.core.data.GroupId
import kotlinx.coroutines.launch

/**
 * The userId given here is compared with clicked members to choose the analytics target.
 */
class GroupMembersPresenter(
    private val analytics: Analytics,
    private val chatRepository: ChatRepository,
    private val friendsRepository: FriendsRepository,
    private val groupId: GroupId,
    private val groupsRepository: GroupsRepository,
    private val navigator: Navigator,
    private val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<GroupMembers.State> {

    @Composable
    override fun present(): GroupMembers.State {
        val coroutineScope = rememberCoroutineScope()

        // This stays null until friend ids load, and a click during that time is counted as OTHER.
        val friendsResult by rememberStateFlowAsState { friendsRepository.friendIds.mapState { it.result } }

        val chatResult by rememberStateFlowAsState { chatRepository.observe(groupId) }
        val chat =
            when (val result = chatResult) {
                // A null result means the chat has not emitted yet, so Loading is returned before
                // anything below is remembered. A failed Result returns Error instead.
                null -> return GroupMembers.State.Loading
                else -> rememberUpdatedState(result.getOrNull() ?: return GroupMembers.State.Error)
            }

        // This is keyed on the member list, so the profile flow is rebuilt whenever membership
        // changes. A null profile result becomes an empty map, which gives an empty list rather
        // than an error.
        val membersProfileResult by rememberStateFlowAsState(chat.value.members) {
            userProfileRepository.observe(chat.value.members.all().toSet()).mapState { it.result ?: emptyImmutableMap() }
        }

        val members by remember {
            // This is recomputed only when the profile map changes, mapping each profile in the
            // map's iteration order.
            derivedStateOf {
                membersProfileResult.values.map { it.toDesign() }.toImmutableList()
            }
        }

        var membersBeingRemoved by remember { mutableStateOf<PersistentSet<UserId>>(emptyImmutableSet()) }

        val isOwner = chat.value.role == MemberRole.OWNER

        val eventSink: (Event) -> Unit =
            { event ->
                when (event) {
                    is Event.GoBack -> navigator.pop()
                    is Event.OnMemberClick -> {
                        val target =
                            when {
                                // This is checked first, so the user's own id counts as SELF even
                                // if it is among the friend ids.
                                event.userId == userId -> Analytics.ProfileTarget.SELF
                                friendsResult?.contains(event.userId) == true -> Analytics.ProfileTarget.FRIEND
                                else -> Analytics.ProfileTarget.OTHER
                            }
                        analytics.profileOpened(Analytics.ProfileOpenedSource.GROUP_MEMBERS, target)
                        navigator.goTo(ProfileSheet(event.userId))
                    }

                    is Event.OnRemoveMember -> {
                        coroutineScope.launch {
                            // The id is added before the repository call and removed after it,
                            // whether the call succeeds or fails.
                            membersBeingRemoved = (membersBeingRemoved + event.userId).toImmutableSet()
                            val result = groupsRepository.removeMember(groupId, event.userId)
                            if (result.isSuccess) {
                                // This is logged only on success, with the member count read when
                                // the call returns.
                                analytics.groupMemberRemoved(groupId.token, members.size)
                            }
                            membersBeingRemoved = (membersBeingRemoved - event.userId).toImmutableSet()
                        }
                    }
                }
            }

        // The arguments are positional, so their order must match Loaded's parameters.
        return GroupMembers.State.Loaded(
            isOwner,
            members,
            membersBeingRemoved,
            userId,
            eventSink,
        )
    }
}

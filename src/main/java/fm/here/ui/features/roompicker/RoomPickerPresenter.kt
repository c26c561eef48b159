/*
 * Builds the Compose state for a room picker: it ranks the lobby's rooms and, when one is chosen,
 * sends an invite to each selected user and then navigates into that room. Room summaries come
 * from the lobby repository. Their room ids drive the presence and membership observations, and a
 * comparator built from those three sources orders the list that is returned. The returned state
 * carries a single event callback that either opens the template picker or starts the
 * invite-and-navigate coroutine.
 */
package fm.here.ui.features.roompicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.slack.circuit.runtime.Navigator
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.data.toImmutableSet
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.ui.features.templatepicker.TemplatePickerScreen
import fm.here.uicore.navigation.goTo
import fm.here.uicore.util.retainedFlowState
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Holds no mutable state of its own; everything that changes lives in the Compose state created
 * inside present.
 */
class RoomPickerPresenter(
    private val analytics: Analytics,
    private val inviteSource: Analytics.InviteSource,
    private val chatRepository: ChatRepository,
    private val lobbyRepository: LobbyRepository,
    private val navigator: Navigator,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomPresenceRepository: RoomPresenceRepository
) {

    @Composable
    fun present(otherUserIds: PersistentSet<UserId>): RoomPicker.State {
        // Invite sends launched here are cancelled if this presenter leaves composition before
        // they finish.
        val coroutineScope = rememberCoroutineScope()

        // read through a State so the remembered lambdas always see the latest value
        val otherUserIdsState by rememberUpdatedState(otherUserIds)

        val roomSummaries by rememberStateFlowAsState {
            lobbyRepository.observe().mapState { lobbyState ->
                lobbyState.result?.rooms.orEmpty().toImmutableList()
            }
        }
        // Starts from an empty map. Lobby emissions without a result are dropped, so the last
        // presence stays in place, and transformLatest cancels the previous presence observation
        // whenever the room id list changes.
        val roomPresence by retainedFlowState(emptyImmutableMap()) {
            lobbyRepository.observe()
                .mapNotNull { it.result?.rooms?.map(RoomSummary::roomId) }
                .transformLatest { emitAll(roomPresenceRepository.observe(it)) }
        }
        // Keyed on roomSummaries, so a new membership flow is built for the new set of room ids
        // whenever the summaries change.
        val roomMemberMap by rememberStateFlowAsState(roomSummaries) {
            val roomIds = roomSummaries.map { it.roomId }.toImmutableSet()

            roomMemberRepository.observe(roomIds).mapState { roomAndMembersResultsMap ->
                roomAndMembersResultsMap.mapValues { (_, roomAndMembersResult) ->
                    roomAndMembersResult.result.orEmpty().map { it.id }.toImmutableSet()
                }.toImmutableMap()
            }
        }

        // Rebuilt on each composition. Ranking goes: rooms with someone present, then more overlap
        // with the invited users, then fewer members, then the most recent lastAccess. Missing map
        // entries give null, which compares lowest. For example, a room holding two invitees sorts
        // ahead of one holding one invitee.
        val roomsComparator = compareByDescending<RoomSummary> {
            roomPresence[it.roomId]?.isNotEmpty()
        }.thenByDescending {
            roomMemberMap[it.roomId]?.intersect(otherUserIdsState)?.size
        }.thenBy {
            roomMemberMap[it.roomId]?.size
        }.thenByDescending(RoomSummary::lastAccess)

        // Read through a State so the remembered derivedStateOf below can pick up the comparator
        // rebuilt on later compositions.
        val roomComparator by rememberUpdatedState(roomsComparator)

        val rooms by remember {
            // toSet drops equal summaries while keeping the first one in sorted order.
            derivedStateOf { roomSummaries.sortedWith(roomComparator).toSet().toImmutableList() }
        }

        val onEvent: (RoomPicker.Event) -> Unit = { event: RoomPicker.Event ->
            when (event) {
                is RoomPicker.Event.OnCreateRoomClicked ->
                    navigator.goTo(TemplatePickerScreen(otherUserIdsState))

                is RoomPicker.Event.OnRoomClicked ->
                    coroutineScope.launch {
                        // Invites go out one user at a time inside the coroutine. Analytics are
                        // recorded only for successful sends.
                        otherUserIdsState.forEach { userId ->
                            val sendable = MessageContent.Invite(
                                roomId = event.roomId
                            )

                            // onlineMemberCount is read when the send succeeds and falls back to 0
                            // if the room has no presence entry.
                            chatRepository
                                .sendDm(
                                    userId = userId,
                                    pendingMessageId = PendingMessageId.new(),
                                    message = sendable
                                ).onSuccess { (chatId, _) ->
                                    analytics.chatMessageSent(
                                        source = Analytics.ChatMessageSentSource.OTHER,
                                        chatId = chatId.token,
                                        types = setOf(Analytics.ChatMessageType.INVITE),
                                        inviteSource = inviteSource,
                                        mediaDuration = null,
                                        memberCount = null,
                                        onlineMemberCount = roomPresence[event.roomId]?.size ?: 0
                                    )
                                }
                        }

                        // Runs after every send has been attempted, whether or not any send
                        // succeeded.
                        navigator.goTo(
                            LobbyScreen(),
                            RoomBouncerScreen(
                                roomId = event.roomId,
                                source = Analytics.RoomEnteredSource.CALL_IN_PROFILE
                            )
                        )
                    }
            }
        }

        // presentUsers exposes the raw presence map keyed by room id, alongside the sorted rooms.
        return RoomPicker.State(
            rooms = rooms,
            presentUsers = roomPresence,
            send = onEvent
        )
    }
}

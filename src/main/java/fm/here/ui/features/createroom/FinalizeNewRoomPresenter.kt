/*
 * Runs the final step of creating a room and turns the result into UI state plus navigation. It
 * reads the user's profile and an optional template room as Compose state to build the suggested
 * room name and background. When the user asks to create a room, one coroutine creates it and then
 * follows one of two paths. For a group, it posts an invite into the group chat and returns to
 * that chat. For a standalone room, it waits for the room and its members to sync, invites the
 * chosen users, DMs each of them and enters the room. The isCreatingRoom and failedToCreateRoom
 * flags are shared between the UI and this coroutine.
 */
package fm.here.ui.features.createroom

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.onSuccess
import fm.here.core.analytics.Analytics
import fm.here.core.data.RoomIdOrAlias
import fm.here.core.deeplink.Deeplink
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomError
import fm.here.design.media.MediaSource
import fm.here.ui.R
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.createroom.FinalizeNewRoom.Event
import fm.here.ui.features.createroom.FinalizeNewRoom.State
import fm.here.ui.features.createroom.FinalizeNewRoomScreen.ForGroup
import fm.here.ui.features.createroom.FinalizeNewRoomScreen.Standalone
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.goTo
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlin.time.Duration.Companion.seconds

/**
 * Presenter that takes its room context from screen, either ForGroup or Standalone, and reaches
 * the room, chat, member and profile data only through the injected repositories and managers.
 */
class FinalizeNewRoomPresenter(
    private val analytics: Analytics,
    private val chatManager: ChatManager,
    private val chatRepository: ChatRepository,
    private val deeplinks: Deeplinks,
    private val navigator: Navigator,
    private val resources: Resources,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomRepository: RoomRepository,
    private val screen: FinalizeNewRoomScreen,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<State> {
    @Composable
    override fun present(): State {
        val scope = rememberCoroutineScope()
        // userProfile is null until the profile result loads, so defaultRoomName falls back to the
        // generic name until then.
        val userProfile by rememberStateFlowAsState {
            userProfileRepository.observe().mapState { it.result }
        }

        // Keyed on screen.templateId so a different id starts a new subscription; without an id, a
        // constant null flow keeps template null and leaves both background fields null.
        val template by rememberStateFlowAsState<Room?>(screen.templateId) {
            screen.templateId
                ?.let { roomTemplateId ->
                    roomRepository.observe(roomTemplateId).mapState { it.result }
                }
                ?: MutableStateFlow(null)
        }

        // These flags live in composition state, so the launched coroutine can update them and
        // trigger recomposition.
        var isCreatingRoom by remember { mutableStateOf(false) }
        var failedToCreateRoom by remember { mutableStateOf(false) }

        return State(
            defaultRoomName = formatRoomName(resources, screen.templateName, userProfile?.displayName),
            failedToCreateRoom = failedToCreateRoom,
            isCreatingRoom = isCreatingRoom,
            templateBackground = template?.let { roomTemplate ->
                val url = roomTemplate.templateImageUrl ?: roomTemplate.backgroundUrl
                // A template image URL is used before the plain background URL; if both are null,
                // no background is shown.
                url?.toDesign(MediaSource.AssetType.RoomAsset)
            },
            templateBackgroundColor = template?.backgroundColor,
        ) { event ->
            when (event) {
                is Event.GoBack -> {
                    navigator.pop()
                }
                is Event.CreateRoom -> scope.launch {
                    // Clears any earlier failure on retry so the error is hidden while the new
                    // attempt runs.
                    isCreatingRoom = true
                    failedToCreateRoom = false

                    val createRoomResult = when (screen) {
                        is ForGroup -> {
                            // Waits up to 10 seconds for the group's chat summary to load
                            // successfully, since the invite message needs the chat id and member
                            // kind. No summary ends the coroutine without creating a room and
                            // reports the failure so the user can retry.
                            val chat = withTimeoutOrNull(10.seconds) {
                                // Loading and failed emissions are skipped; if the flow completes
                                // without a success, firstOrNull gives null, just as the timeout
                                // does.
                                chatRepository.observe(screen.groupId)
                                    .firstOrNull { it?.isSuccess == true }
                            }
                                ?.getOrNull()
                                ?: run {
                                    // This early return skips the shared failure handling below,
                                    // so the flags are set here instead.
                                    isCreatingRoom = false
                                    failedToCreateRoom = true
                                    return@launch
                                }

                            // The screen's unlocked toggle is inverted into isPrivate: unlocked
                            // means a public room.
                            val result = roomRepository.createRoom(
                                roomName = event.roomName,
                                templateOrRoomId = screen.templateId,
                                isPrivate = !event.isUnlocked,
                            )

                            when (result.isSuccess) {
                                true -> {
                                    val createdRoomId = result.getOrThrow()

                                    // A DM chat gets a native invite message; any other member
                                    // kind gets a plain text message that carries a room deeplink.
                                    val sent = when (chat.members) {
                                        is ChatSummary.Members.Dm -> MessageContent.Invite(createdRoomId)
                                        else -> {
                                            // The link is built from the created room's id token
                                            // wrapped as a RoomIdOrAlias.
                                            val createdRoomUrl = deeplinks
                                                .formatUrl(
                                                    Deeplink.Authed.RoomDeeplink(
                                                        roomIdOrAlias = RoomIdOrAlias(createdRoomId.token),
                                                    ),
                                                )
                                                .toString()
                                            MessageContent.Text("Meet me in $createdRoomUrl", null)
                                        }
                                    }

                                    // Only the first result from send is awaited, and analytics
                                    // fires only if it succeeded; a failed or empty send still
                                    // leaves the room created and navigation going ahead.
                                    chatManager.send(
                                        chat.id,
                                        listOf(
                                            PendingMessage.Sendable(
                                                id = PendingMessageId.new(),
                                                content = sent,
                                                state = MessageState.InProgress,
                                            ),
                                        ),
                                    )
                                        .firstOrNull()
                                        ?.onSuccess { (chatId, _) ->
                                            analytics.chatMessageSent(
                                                Analytics.ChatMessageSentSource.OTHER,
                                                chatId.token,
                                                setOf(Analytics.ChatMessageType.INVITE),
                                                Analytics.InviteSource.CREATE_ROOM_SCREEN,
                                                null,
                                                null,
                                                null,
                                            )
                                        }
                                }

                                else -> {
                                    // Error creating room
                                }
                            }

                            // The creation result is returned whether or not the invite message
                            // went through, so only room creation decides success below.
                            result
                        }
                        is Standalone -> {
                            // Standalone creation sends no chat message here; invites and DMs
                            // happen after the result is checked.
                            roomRepository.createRoom(
                                roomName = event.roomName,
                                templateOrRoomId = screen.templateId,
                                isPrivate = !event.isUnlocked,
                            )
                        }
                    }

                    when {
                        // Clearing isCreatingRoom re-enables the form so the user can retry.
                        createRoomResult.isFailure -> {
                            isCreatingRoom = false
                            failedToCreateRoom = true
                        }
                        else -> {
                            // getOrThrow cannot throw here, because the failure case was handled
                            // in the branch above.
                            val roomId = createRoomResult.getOrThrow()
                            when (screen) {
                                is ForGroup -> {
                                    // Group creations are recorded with the group id, unlike
                                    // standalone ones.
                                    analytics.roomCreated(
                                        screen.templateId?.token,
                                        screen.templateName,
                                        screen.groupId.token,
                                    )
                                    // Replaces the back stack so that going back from the room
                                    // lands in the group chat and then the lobby.
                                    navigator.goTo(
                                        LobbyScreen(),
                                        // Go back to the chat we were on
                                        ChatScreen(screen.groupId),
                                        // Then enter the room
                                        RoomBouncerScreen(roomId, Analytics.RoomEnteredSource.CREATION),
                                    )
                                }
                                is Standalone -> {
                                    // A local Standalone-typed binding for the reads of memberIds,
                                    // templateId and templateName below.
                                    val screenOverride = screen

                                    analytics.roomCreated(
                                        templateRoomId = screenOverride.templateId?.token,
                                        templateName = screenOverride.templateName,
                                        groupId = null,
                                    )
                                    // Wait for the room to be created
                                    val room = withTimeoutOrNull(10.seconds) {
                                        // Skips emissions while the room is still missing or
                                        // reported as DoesNotExist; the first emission with data
                                        // or any other error ends the wait. Another error, or a 10
                                        // second timeout, leaves room null, and null is still
                                        // passed to invite.
                                        roomRepository
                                            .observe(roomId)
                                            .dropWhile { roomResult ->
                                                roomResult.result == null &&
                                                    (
                                                        roomResult.error == null ||
                                                            roomResult.error is RoomError.DoesNotExist
                                                        )
                                            }
                                            .first()
                                            .result
                                    }

                                    // Now invite people if we should
                                    if (screenOverride.memberIds.isNotEmpty()) {
                                        // memberIds is turned into a set, so a repeated id is
                                        // invited only once.
                                        roomMemberRepository.invite(
                                            roomId = roomId,
                                            userIds = screenOverride.memberIds.toSet(),
                                            room = room,
                                        )
                                    }

                                    // Wait for room membership to be synced from the server
                                    withTimeoutOrNull(10.seconds) {
                                        // A null member result counts as empty; the wait ends on
                                        // the first non-empty list or after 10 seconds, and a
                                        // timeout is ignored.
                                        roomMemberRepository
                                            .observe(roomId)
                                            .dropWhile { memberState ->
                                                memberState.result?.isEmpty() ?: true
                                            }
                                            .firstOrNull()
                                    }

                                    // Last send DMs to all the invitees
                                    screenOverride.memberIds.forEach { memberId ->
                                        chatRepository.sendDm(
                                            userId = memberId,
                                            pendingMessageId = PendingMessageId.new(),
                                            message = MessageContent.Invite(roomId),
                                        )
                                    }

                                    // Reached only after the DM loop, which sends one invite DM
                                    // per entry in memberIds, so an id listed twice gets two DMs.
                                    // The lobby stays under the room, so going back from the room
                                    // returns there.
                                    navigator.goTo(
                                        LobbyScreen(),
                                        RoomBouncerScreen(roomId, Analytics.RoomEnteredSource.CREATION),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Builds the suggested room name from the user's display name and the template name. With
         * a display name "Ana" and template "Trivia", it uses new_room_template_name_fmt with both
         * values. Without a template it uses new_room_generic_name_fmt with only the display name.
         * Without a display name it always uses new_room_fallback_name, even when a template name
         * is present.
         */
        private fun formatRoomName(resources: Resources, templateName: String?, userDisplayName: String?): String {
            return if (userDisplayName != null) {
                if (templateName == null) {
                    resources.getString(
                        R.string.new_room_generic_name_fmt,
                        userDisplayName,
                    )
                } else {
                    resources.getString(
                        R.string.new_room_template_name_fmt,
                        userDisplayName,
                        templateName,
                    )
                }
            } else {
                resources.getString(R.string.new_room_fallback_name)
            }
        }
    }
}

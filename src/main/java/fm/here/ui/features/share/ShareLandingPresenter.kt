/*
 * Drives a share flow: content handed in through the screen seeds a chat input draft, the user
 * picks a chat, and a send event turns the draft into pending messages that go through the chat
 * manager. present() keeps the selected chat and draft retained, opens the video editor at once
 * for shared video, and adds its result to the draft as an attachment. The selected chat's summary
 * and its members' online status are derived only to feed analytics on send. pendingMessages is
 * shared by present() and sendMessage(): it shows in-progress messages, then only failed ones,
 * which a later send reuses instead of rebuilding from the draft.
 */
package fm.here.ui.features.share

import fm.here.core.data.MessageStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState

import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import com.slack.circuit.runtime.screen.Screen

import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.OnlineStatus
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.ui.features.chats.ChatListPresenter
import fm.here.ui.features.videoeditor.VideoEditor
import fm.here.ui.features.videoeditor.VideoEditorSheet
import fm.here.ui.shared.util.toAnalyticsChatMessageTypes
import fm.here.ui.shared.util.toAnalyticsMediaDuration
import fm.here.ui.shared.util.toPendingMessages
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.util.rememberStateFlowAsState

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ShareLandingPresenter(
    private val analytics: Analytics,
    private val chatListPresenter: ChatListPresenter,
    private val chatManager: ChatManager,
    private val chatRepository: ChatRepository,
    private val connectivityManager: ConnectivityManager,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val screen: ShareLandingScreen,
) : Presenter<ShareLanding.State> {

    /**
     * Text fills the message field, an image becomes an attachment, and video starts empty because
     * its attachment only arrives from the video editor result.
     */
    private val initialDraft = when (val content = screen.content) {
        is SharedContent.Video -> {
            ChatInputBarDraft("", emptyImmutableList())
        }

        is SharedContent.Text -> {
            ChatInputBarDraft(content.message, emptyImmutableList())
        }

        is SharedContent.Image -> {
            ChatInputBarDraft("", immutableListOf(ChatInputBarDraft.Attachment.Image(content.image)))
        }
    }

    /**
     * Snapshot state on the presenter, so writes from sendMessage's coroutine are read by
     * present() and show up on recomposition.
     */
    private var pendingMessages: PersistentList<PendingMessage> by mutableStateOf(emptyImmutableList())

    @Composable
    override fun present(): ShareLanding.State {
        val scope = rememberCoroutineScope()

        // Starts from screen.chatId and changes only on SelectChat events.
        var selectedChat by rememberRetained {
            mutableStateOf(screen.chatId)
        }
        var draft by rememberRetained {
            mutableStateOf(initialDraft)
        }

        // Each video editor result appends its uri to the current draft as a video attachment.
        val delegate = rememberAnsweringNavigator<VideoEditor.Result>(navigator) { result ->
            draft = draft.withAttachment(
                ChatInputBarDraft.Attachment.Video(
                    result.uri,
                ),
            )
        }
        // Per the message, getting the same navigator back means results have no back stack to
        // return through, so this fails early instead of silently losing the edited video.
        check(navigator !== delegate) {
            "No LocalBackStack, which means no results delivery. Need to use a NavigableCircuitContent"
        }
        // Wraps destinations so that they can be opened for a result
        val videoEditorResultNavigator = remember(delegate) {
            // Destinations are wrapped in PresentableScreen before navigating, PresentableScreen
            // goes through as is, and any other screen throws.
            object : GoToNavigator {
                override fun goTo(screen: Screen) {
                    when (screen) {
                        is Destination -> delegate.goTo(PresentableScreen(screen))
                        is PresentableScreen -> delegate.goTo(screen)
                        else -> error("Not a screen that could be for results")
                    }
                }
            }
        }

        if (screen.content is SharedContent.Video) {
            // Keyed on Unit, so the editor opens once when this enters composition, not on every
            // recomposition.
            LaunchedEffect(Unit) {
                videoEditorResultNavigator.goTo(VideoEditorSheet((screen.content as SharedContent.Video).video))
            }
        }
        val chats = chatListPresenter.present()
        // Looks up the selected chat in chatRepository.chatSummaries, giving null when the map
        // itself or that chat's entry is missing.
        val chatSummary by rememberStateFlowAsState<ChatSummary?> {
            chatRepository.chatSummaries
                .mapState { it?.get(selectedChat) }
        }
        // snapshotFlow emits whenever chatSummary changes; flatMapLatest drops the previous
        // subscription and observes the new member set, and the value stays null until the first
        // status arrives.
        val onlineStatus by rememberStateFlowAsState<PersistentMap<UserId, OnlineStatus>?> {
            snapshotFlow { chatSummary }
                .filterNotNull()
                .flatMapLatest { onlineStatusRepository.observe(it.members.all().toSet()) }
                .stateIn(scope, SharingStarted.Eagerly, null)
        }

        val hasInternet by connectivityManager.hasInternet.collectAsState()
        // Reload does nothing. Send runs in the composition's scope with the values current at the
        // event, so it is cancelled if this leaves composition.
        return ShareLanding.State(
            hasInternet = hasInternet,
            draft = draft,
            selectedChat = selectedChat,
            chats = chats.chats ?: emptyImmutableList(),
            pendingMessages = pendingMessages,
        ) { event ->
            when (event) {
                is ShareLanding.Event.Dismiss -> dismiss()
                is ShareLanding.Event.Reload -> Unit
                is ShareLanding.Event.Send -> scope.launch { sendMessage(selectedChat!!, chatSummary, onlineStatus, draft) }
                is ShareLanding.Event.SetDraft -> draft = event.draft
                is ShareLanding.Event.SelectChat -> selectedChat = event.chatId
            }
        }
    }

    private suspend fun sendMessage(
        chatId: ChatId,
        chatSummary: ChatSummary?,
        onlineStatus: PersistentMap<UserId, OnlineStatus>?,
        draft: ChatInputBarDraft,
    ) {
        // If an earlier send left, say, two failed messages, exactly those two are resent and the
        // draft is not converted again; only an empty list falls back to converting the draft.
        // Either way every message is marked in progress.
        val messages = pendingMessages.ifEmpty { draft.toPendingMessages(MessageStyle.EMPTY) }
            .map { it.withState(MessageState.InProgress) }
            .toImmutableList()
        pendingMessages = messages
        val result = chatManager.send(
            chatId = chatId,
            messages = messages,
        )
        // Logged if at least one message went through, for example two of three, but types and
        // media duration cover every message attempted.
        if (result.any { it.error == null }) {
            analytics.chatMessageSent(
                source = Analytics.ChatMessageSentSource.SHARE,
                chatId = chatId.token,
                types = messages.toAnalyticsChatMessageTypes(),
                inviteSource = null,
                mediaDuration = messages.toAnalyticsMediaDuration(),
                memberCount = chatSummary?.members?.all()?.size,
                onlineMemberCount = onlineStatus?.count { it.value == OnlineStatus.Online },
            )
        }
        // A result's error holds the message that failed; these are marked failed and kept for
        // retry, while sent ones drop out, so three sent with one failure leaves one pending
        // message.
        pendingMessages = result
            .mapNotNull { it.error?.withState(MessageState.Failed) }
            .toImmutableList()

        // Only close the share sheet once every message went through
        if (result.all { it.error == null }) {
            dismiss()
        }
    }

    private fun dismiss() {
        // Shared by the Dismiss event and a fully successful send.
        navigator.pop()
    }
}

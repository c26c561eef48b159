/*
 * Builds the data behind the options sheet for one chat message. It combines chat summaries, the
 * chat's message list, the profile observed for userId and the save-to-device flag into one
 * MessageDataState. Each StateFlow is remembered and read as Compose state, and derivedStateOf
 * rebuilds the result whenever any of them changes. Reaction toggles and deletes go to
 * ChatRepository, using the sheet's chatId and messageId.
 */
package fm.here.ui.features.chats.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.slack.circuit.runtime.Navigator
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.toDownloadable
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.media.downloader.MediaDownloader
import fm.here.uicore.util.rememberStateFlowAsState

class ChatMessageOptionsPresenter(
    private val analytics: Analytics,
    private val chatRepository: ChatRepository,
    private val featureFlags: FeatureFlags,
    mediaDownloader: MediaDownloader,
    emojiRepository: EmojiRepository,
    navigator: Navigator,
    private val screen: ChatMessageOptionsSheet,
    userId: UserId,
    userProfileRepository: UserProfileRepository,
) : AbstractMessageOptionsPresenter(
    emojiRepository = emojiRepository,
    navigator = navigator,
    userId = userId,
    userProfileRepository = userProfileRepository,
    mediaDownloader = mediaDownloader
) {
    @Composable
    override fun presentMessageData(): State<MessageDataState> {
        val chatType by rememberStateFlowAsState {
            chatRepository.chatSummaries.mapState { chats ->
                val isDm = chats?.get(screen.chatId)?.members is ChatSummary.Members.Dm
                if (isDm) Analytics.ChatType.Dm else Analytics.ChatType.Group
            }
        }
        val chatTitle by rememberStateFlowAsState {
            chatRepository.chatSummaries.mapState {
                // groupName takes precedence over title, and "Chats" is used when the chat is not
                // found.
                it?.get(screen.chatId)
                    ?.let { summary -> summary.groupName ?: summary.title }
                    ?: "Chats"
            }
        }
        val userProfile by rememberStateFlowAsState {
            userProfileRepository.observe(userId).mapState { it.result }
        }
        // This stays null until the list loads, or when no message matches messageId. In that case
        // isOwn is false, reactions are empty and downloadable is null.
        val message by rememberStateFlowAsState {
            chatRepository.messages(screen.chatId)
                .mapState { messages ->
                    messages
                        ?.firstOrNull { it.id == screen.messageId }
                }
        }
        val showDownload by featureFlags.showSaveToDevice.collectAsState()
        // remember keeps a single derivedStateOf across recompositions. It still refreshes because
        // it reads the delegated State values above.
        return remember {
            derivedStateOf {
                MessageDataState(
                    isOwn = message?.userId == userId,
                    reactions = message?.content?.reactions.orEmpty()
                        .toImmutableList(),
                    toggleReaction = { emoji ->
                        val result = chatRepository.addOrRemoveReaction(screen.chatId, screen.messageId, emoji)
                        if (result.isSuccess && result.getOrNull() == true) {
                            // This is logged only when the call succeeded and returned true, using
                            // the chatType current at the time of the tap. The result goes back to
                            // the caller unchanged.
                            analytics.messageReactionAdded(chatType, emoji)
                        }
                        result
                    },
                    deleteMessage = { chatRepository.deleteMessage(screen.chatId, screen.messageId) },
                    downloadable = if (!showDownload) {
                        // While the flag is off, no download is offered for any message.
                        null
                    } else {
                        // sentBy is the display name of the profile observed for userId, or empty
                        // while that profile is unloaded.
                        message?.toDownloadable(
                            sentBy = userProfile?.displayName.orEmpty(),
                            chatTitle = chatTitle
                        )
                    }
                )
            }
        }
    }
}

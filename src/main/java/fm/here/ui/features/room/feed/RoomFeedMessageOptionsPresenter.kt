/*
 * Builds the message-options data for one room feed item, which is picked out by the sheet's
 * feedItemId. Compose state is gathered from the feed item, current user profile, creator profile
 * and room repositories, plus the save-to-device flag. All of it is combined into a single derived
 * MessageDataState. The shared AbstractMessageOptionsPresenter consumes that state, and this class
 * supplies only the feed-specific reaction, delete and download actions.
 */
package fm.here.ui.features.room.feed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.slack.circuit.runtime.Navigator

import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.stateFlowOf
import fm.here.base.data.UserId
import fm.here.core.config.FeatureFlags
import fm.here.core.data.Reaction
import fm.here.core.data.ReactionOption
import fm.here.core.data.toImmutableList
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.toDownloadable
import fm.here.media.downloader.MediaDownloader
import fm.here.ui.features.chats.chat.AbstractMessageOptionsPresenter
import fm.here.uicore.util.rememberStateFlowAsState

/**
 * Only the feed-specific repositories and the screen are kept as properties here; the remaining
 * dependencies go straight to the base presenter.
 */
class RoomFeedMessageOptionsPresenter(
    emojiRepository: EmojiRepository,
    mediaDownloader: MediaDownloader,
    navigator: Navigator,
    private val featureFlags: FeatureFlags,
    private val roomFeedItemRepository: RoomFeedItemRepository,
    private val roomRepository: RoomRepository,
    private val screen: RoomFeedMessageOptionsSheet,
    userId: UserId,
    userProfileRepository: UserProfileRepository,
) : AbstractMessageOptionsPresenter(
    emojiRepository,
    navigator,
    userId,
    userProfileRepository,
    mediaDownloader,
) {
    @Composable
    override fun presentMessageData(): State<MessageDataState> {
        // Scans the repository's current result for the first item whose id equals the sheet's
        // feedItemId, and yields null while the result is absent or no item matches.
        val feedItem by rememberStateFlowAsState(null) {
            roomFeedItemRepository.observe().mapState { it.result?.firstOrNull { feedItem -> feedItem.id == screen.feedItemId } }
        }
        val showSaveToDevice by featureFlags.showSaveToDevice.collectAsState()
        val profile by rememberStateFlowAsState(null) {
            userProfileRepository.observe().mapState { it.result }
        }
        // The creator id is passed alongside the builder, and with no feed item the builder falls
        // back to a flow that only holds null, so sentBy stays null.
        val sentBy by rememberStateFlowAsState(feedItem?.creatorId) {
            feedItem?.creatorId?.let { creatorId ->
                userProfileRepository.observe(creatorId).mapState { it.result }
            } ?: stateFlowOf(null)
        }
        // The room lookup depends on the feed item in the same way; room stays null until an item
        // is found.
        val room by rememberStateFlowAsState(feedItem?.roomId) {
            feedItem?.let { item ->
                roomRepository.observe(item.roomId).mapState { it.result }
            } ?: stateFlowOf(null)
        }

        // The derived state reads the delegated values above, so the state object is created once
        // but recomputed whenever any of them changes.
        return remember {
            derivedStateOf {
                MessageDataState(
                    isOwn = feedItem?.creatorId?.let { it == userId } ?: false,
                    reactions = (feedItem?.reactions ?: emptyList<Reaction>()).toImmutableList(),
                    toggleReaction = { reactionOption ->
                        when (reactionOption) {
                            is ReactionOption.EmoteOption -> {
                                // An emote reaction carries the emote's URL with the viewer's
                                // display name, or an empty name before the profile loads; the
                                // repository result is then mapped so success reads as true.
                                roomFeedItemRepository.addOrRemoveReaction(
                                    screen.feedItemId,
                                    Reaction.Custom(userId, profile?.displayName ?: "", reactionOption.emote.url, null)
                                ).map { true }
                            }

                            is ReactionOption.EmojiOption -> {
                                roomFeedItemRepository.addOrRemoveReaction(
                                    screen.feedItemId,
                                    Reaction.Emoji(userId, profile?.displayName ?: "", reactionOption.emoji, null)
                                ).map { true }
                            }
                        }
                    },
                    deleteMessage = {
                        roomFeedItemRepository.deleteFeedItem(screen.feedItemId)
                    },
                    downloadable = if (showSaveToDevice) {
                        // A download is offered only when the flag is on and the item exists; the
                        // sender name falls back to empty and the room title may be null.
                        feedItem?.toDownloadable(sentBy?.displayName ?: "", room?.title)
                    } else {
                        null
                    },
                )
            }
        }
    }
}

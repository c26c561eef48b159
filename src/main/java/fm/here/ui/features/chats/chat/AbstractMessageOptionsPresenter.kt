/*
 * Builds the state of a chat message's options sheet: the reaction rows with reactor profiles,
 * quick reactions, and the delete and save controls. A subclass supplies the message through
 * presentMessageData, and the reactor ids, reaction rows and returned flags are all derived from
 * that State. UI events come back through send, which runs the delete, media save, reaction
 * toggles, emoji picker navigation and profile navigation. Progress for delete, reaction and save
 * lives in remembered mutable states, so each finished step recomposes and produces a fresh
 * ChatMessageOptions.State.
 */
package fm.here.ui.features.chats.chat

import android.Manifest
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.data.Reaction
import fm.here.core.data.ReactionOption
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.EmoteType
import fm.here.core.features.profile.UserProfileRepository
import fm.here.uicore.data.toDesign
import kotlinx.coroutines.flow.mapNotNull
import fm.here.media.downloader.Downloadable
import fm.here.media.downloader.MediaDownloader
import fm.here.ui.features.emojipicker.EmojiPicker
import fm.here.ui.features.emojipicker.EmoteAndEmojiPickerSheet
import fm.here.ui.features.profile.ProfileSheet
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.launch

/**
 * Navigation, the current user id, profiles and media downloads are shared with subclasses, while
 * the emoji repository is only used here to read and refresh recent reactions.
 */
abstract class AbstractMessageOptionsPresenter(
    private val emojiRepository: EmojiRepository,
    internal val navigator: Navigator,
    internal val userId: UserId,
    internal val userProfileRepository: UserProfileRepository,
    internal val mediaDownloader: MediaDownloader,
) : Presenter<ChatMessageOptions.State> {

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun present(): ChatMessageOptions.State {
        val scope = rememberCoroutineScope()
        val messageDataState = presentMessageData()
        // If the profile has not loaded yet, the emoji picker path below falls back to the userId
        // passed to the constructor.
        val loggedInUserProfile = rememberStateFlowAsState { userProfileRepository.observe().mapState { it.result } }
        val quickReactions by rememberStateFlowAsState { emojiRepository.recentReactions }
        val deleteInProgress = remember { mutableStateOf(false) }
        val reactionInProgress = remember { mutableStateOf<Pair<UserId, ReactionOption>?>(null) }
        val saveInProgress = remember { mutableStateOf<ChatMessageOptions.SaveState>(ChatMessageOptions.SaveState.Idle) }
        // The permission result arrives asynchronously, so the download starts here only once
        // permission is granted; a denial leaves the save state unchanged.
        val writeExternalStogePermission = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE) { isGranted ->
            if (isGranted) {
                messageDataState.value.downloadable?.let {
                    mediaDownloader.downloadMedia(it)
                    saveInProgress.value = ChatMessageOptions.SaveState.InProgress
                }
            }
        }
        // Follows the download of this message's media and reflects it in the save state
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once and uses the downloadable present when the effect
            // starts; with no downloadable at that moment, nothing is observed.
            messageDataState.value.downloadable?.let { downloadable ->
                mediaDownloader.observeCompletedDownloads().mapNotNull { it[downloadable] }.collect {
                    saveInProgress.value = if (it.isSuccess) ChatMessageOptions.SaveState.Success else ChatMessageOptions.SaveState.Failure
                }
            }
        }
        val emojiNavigator =
            rememberAnsweringNavigator<EmojiPicker.EmojiPickerResult>(navigator) { result ->
                when (result) {
                    is EmojiPicker.EmojiPickerResult.EmojiResult -> scope.launch {
                        // Emoji results record the logged-in profile id in the in-progress pair,
                        // while emote results pass userId directly.
                        toggleReaction(
                            reactionInProgress,
                            messageDataState,
                            loggedInUserProfile.value?.id ?: userId,
                            ReactionOption(result.emoji)
                        )
                    }
                    is EmojiPicker.EmojiPickerResult.EmoteResult -> scope.launch {
                        toggleReaction(reactionInProgress, messageDataState, userId, ReactionOption(result.emote))
                    }
                }
            }
        // Unknown reactions have no creator and are dropped; collecting into a set keeps one id
        // per user even if they left several reactions.
        val reactorIds = remember {
            derivedStateOf {
                messageDataState.value.reactions.mapNotNull {
                    when (it) {
                        is Reaction.Custom -> it.creatorId
                        is Reaction.Emoji -> it.creatorId
                        is Reaction.Unknown -> null
                    }
                }.toImmutableSet()
            }
        }
        // Passing the id set as the key re-subscribes when reactors change; a null profile result
        // becomes an empty map, so rows show no user until profiles load.
        val reactors = rememberStateFlowAsState(key = reactorIds.value) {
            userProfileRepository.observe(userIds = reactorIds.value).mapState { profiles ->
                profiles.result.orEmpty().mapValues { (_, profile) -> profile.toDesign() }.toPersistentMap()
            }
        }
        val reactions = remember {
            derivedStateOf {
                // Because derivedStateOf reads both the message state and reactors, rows rebuild
                // when a reaction changes or a profile arrives.
                messageDataState.value.reactions
                    .mapNotNull {
                        // Custom reactions become an emote of unknown type built from their image
                        // URL, so they render alongside plain emoji.
                        when (it) {
                            is Reaction.Custom -> ChatMessageOptions.ReactionRow(
                                userId = it.creatorId,
                                user = reactors.value[it.creatorId],
                                reaction = ReactionOption(Emote(url = it.imageUrl, type = EmoteType.Unknown, null))
                            )
                            is Reaction.Emoji -> ChatMessageOptions.ReactionRow(
                                userId = it.creatorId,
                                user = reactors.value[it.creatorId],
                                reaction = ReactionOption(it.emoji)
                            )
                            is Reaction.Unknown -> null
                        }
                    }
                    .distinctBy { it.key }
                    // Own reactions come first
                    .sortedByDescending { it.userId == userId }
                    .toImmutableList()
            }
        }

        // canSave is true exactly when the message has a downloadable.
        return ChatMessageOptions.State(
            canDelete = messageDataState.value.isOwn,
            canSave = messageDataState.value.downloadable != null,
            deleteInProgress = deleteInProgress.value,
            quickReactions = quickReactions,
            reactionInProgress = reactionInProgress.value,
            reactions = reactions.value,
            saveState = saveInProgress.value,
            userId = userId,
            send = { event ->
                when (event) {
                    is ChatMessageOptions.Event.Delete -> {
                        // The flag is cleared after the awaited result whether or not deletion
                        // succeeded; only success pops the sheet.
                        scope.launch {
                            deleteInProgress.value = true
                            messageDataState.value.deleteMessage().onSuccess { navigator.pop() }
                            deleteInProgress.value = false
                        }
                    }
                    is ChatMessageOptions.Event.Save -> {
                        // Below Android 10 (API 29) the storage permission is requested first and
                        // the download starts in the permission callback above; on newer versions
                        // it starts at once.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            writeExternalStogePermission.launchPermissionRequest()
                        } else {
                            // Without a downloadable the save event does nothing, matching canSave
                            // being false.
                            messageDataState.value.downloadable?.let {
                                mediaDownloader.downloadMedia(it)
                                saveInProgress.value = ChatMessageOptions.SaveState.InProgress
                            }
                        }
                    }
                    is ChatMessageOptions.Event.ShowEmojiPicker -> emojiNavigator.goTo(EmoteAndEmojiPickerSheet())

                    is ChatMessageOptions.Event.OnEmojiClick -> scope.launch {
                        // Quick reactions and existing reaction rows both toggle through the same
                        // helper and are always attributed to userId.
                        toggleReaction(reactionInProgress, messageDataState, userId, event.emoji)
                    }
                    is ChatMessageOptions.Event.OnProfileClick -> navigator.goTo(ProfileSheet(event.userId))
                    is ChatMessageOptions.Event.OnReactionClick -> scope.launch {
                        toggleReaction(reactionInProgress, messageDataState, userId, event.reaction)
                    }
                }
            }
        )
    }

    /**
     * Marks which user and reaction are pending, awaits the message's toggle, then clears the mark
     * whatever the result. Recent reactions are refreshed only when the call succeeds with true; a
     * failure or a false result skips the refresh.
     */
    internal suspend fun toggleReaction(
        reactionInProgress: MutableState<Pair<UserId, ReactionOption>?>,
        messageDataState: State<MessageDataState>,
        userId: UserId,
        reaction: ReactionOption
    ) {
        reactionInProgress.value = userId to reaction
        val result = messageDataState.value.toggleReaction(reaction)
        if (result.isSuccess && result.getOrNull() == true) {
            emojiRepository.refreshRecentReactions()
        }
        reactionInProgress.value = null
    }

    /**
     * Called first in present, so its State must be readable during composition; every derived
     * value above tracks it.
     */
    @Composable
    abstract fun presentMessageData(): State<MessageDataState>

    /**
     * Actions are carried as suspend lambdas, so the presenter can delete or toggle without
     * knowing how a subclass stores the message; reactions is the raw list that is filtered and
     * ordered above.
     */
    data class MessageDataState(
        val isOwn: Boolean,
        val reactions: PersistentList<Reaction>,
        val toggleReaction: suspend (ReactionOption) -> Result<Boolean>,
        val deleteMessage: suspend () -> Result<Unit>,
        val downloadable: Downloadable?
    )
}

/*
 * Runs the chat's message composer: it holds the input draft and a map of locally queued outgoing
 * messages, and turns UI events into sends, resends, picker navigation, voice recording and
 * reactions. Each composition builds one state from remembered Compose state and repository flows,
 * and a single event handler changes that state. A send clears the draft, adds the new messages to
 * the pending map and sends them in a coroutine. Each send result then removes its own entry or
 * marks it Failed. Picker results come back through answering navigators and become draft
 * attachments or reactions on the chat's first listed message.
 */
package fm.here.ui.features.chats.chat

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.toImmutableMap
import fm.here.core.features.chat.ChatManager
import fm.here.core.features.chat.ChatRepository
import androidx.compose.runtime.MutableState
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import kotlinx.collections.immutable.PersistentMap
import fm.here.core.features.chat.data.MessageState
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.emoji.EmojiRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.ui.features.emojipicker.EmojiPicker
import fm.here.ui.features.emojipicker.EmojiPickerSheet
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.ui.features.textstylepicker.TextStylePickerSheet
import fm.here.ui.shared.util.toPendingMessages
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The voice note presenter arrives as a factory, so the instance is created inside composition and
 * then remembered; messageDestination supplies the chat id used for every repository lookup.
 */
class PendingMessagesPresenter(
  internal val analytics: Analytics,
  internal val chatManager: ChatManager,
  internal val chatRepository: ChatRepository,
  internal val emojiRepository: EmojiRepository,
  private val featureFlags: FeatureFlags,
  internal val messageDestination: MessageDestination,
  private val navigator: Navigator,
  internal val onlineStatusRepository: OnlineStatusRepository,
  private val pendingVoiceNotePresenter: () -> PendingVoiceNotePresenter,
  internal val userProfileRepository: UserProfileRepository,
) : Presenter<PendingMessages.State> {
  @OptIn(ExperimentalCoroutinesApi::class, ExperimentalPermissionsApi::class)
  @Composable
  override fun present(): PendingMessages.State {
    val coroutineScope = rememberCoroutineScope()
    // Pending messages are keyed by id, so a success, failure, resend or delete replaces exactly
    // one entry.
    val pendingMessagesState = remember { mutableStateOf(emptyImmutableMap<PendingMessageId, PendingMessage>()) }
    val draftState = remember { mutableStateOf(ChatInputBarDraft.Empty) }
    val showVoiceRecordButtonState = featureFlags.enableVoiceNotes.collectAsState()

    // This is null both before summaries load and when this chat has no summary.
    val chatSummary = rememberStateFlowAsState {
      chatRepository.chatSummaries.mapState { it?.get(messageDestination.chatId) }
    }

    // Follows the online statuses of the current chat's members
    val chatOnlineStatus = rememberStateFlowAsState {
      // snapshotFlow turns the Compose state into a flow. Null summaries are skipped, and
      // flatMapLatest cancels the previous member observation whenever the summary changes. The
      // value is null until the first status arrives.
      snapshotFlow { chatSummary.value }
        .filterNotNull()
        .flatMapLatest { summary -> onlineStatusRepository.observe(summary.members.all().toSet()) }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)
    }

    val quickReactions = rememberStateFlowAsState { emojiRepository.recentReactions }

    val messageStyle = rememberStateFlowAsState {
      // The style is rebuilt from the profile on every profile emission, so later sends use the
      // latest choice.
      userProfileRepository.observe().mapState { MessageStyleFromProfile(it) }
    }

    // On success the entry is dropped from the map, so the message no longer shows as pending.
    fun sendSucceeded(pending: MutableState<PersistentMap<PendingMessageId, PendingMessage>>, id: ChatId, message: PendingMessage) {
      pending.value = pending.value.remove(message.id)
    }

    // On failure the message keeps its entry with state Failed, which leaves it available to
    // ResendMessage.
    fun sendFailed(pending: MutableState<PersistentMap<PendingMessageId, PendingMessage>>, message: PendingMessage) {
      pending.value = pending.value.put(message.id, message.withState(MessageState.Failed))
    }

    // Attaches a chosen GIF to the draft by its URL's string value rather than sending it right
    // away.
    val gifNavigator = rememberAnsweringNavigator<GifPicker.Result>(navigator) { result ->
      draftState.value = draftState.value.withAttachment(ChatInputBarDraft.Attachment.Gif(result.giphyResource.url.stringValue))
    }

    // Picked images and videos become attachments of matching kind; the picker is opened with
    // videos allowed.
    val photosNavigator = rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
      draftState.value = draftState.value.withAttachment(
        when (result) {
          is PickedMedia.Image -> ChatInputBarDraft.Attachment.Image(result.uri)
          is PickedMedia.Video -> ChatInputBarDraft.Attachment.Video(result.uri)
        },
      )
    }

    val latestMessageState = rememberStateFlowAsState {
      // The first element of the chat's message list is the message that reactions are applied to;
      // it is null when the list is empty or missing.
      chatRepository.messages(messageDestination.chatId).mapState { it?.firstOrNull() }
    }

    val haptics = LocalHapticFeedback.current

    // Emoji and emote results both map to a ReactionOption and toggle that reaction on the same
    // first message as a quick reaction.
    val emojiPickerNavigator = rememberAnsweringNavigator<EmojiPicker.EmojiPickerResult>(navigator) { result ->
      toggleReaction(
        haptics = haptics,
        coroutineScope = coroutineScope,
        latestMessage = latestMessageState.value,
        reaction = when (result) {
          is EmojiPicker.EmojiPickerResult.EmojiResult -> ReactionOption(result.emoji)
          is EmojiPicker.EmojiPickerResult.EmoteResult -> ReactionOption(result.emote)
        },
      )
    }

    val isRecording = remember { mutableStateOf(false) }

    // remember keeps one child presenter across recompositions, but its present() runs on every
    // composition so its state stays current.
    val pendingVoiceNote = remember { pendingVoiceNotePresenter() }.present()

    // The recorder bar follows the permission result, and recording starts only when the
    // permission is granted; a denial leaves the bar hidden.
    val recordPermission = rememberPermissionState(Manifest.permission.RECORD_AUDIO) { granted ->
      isRecording.value = granted
      if (granted) {
        pendingVoiceNote.send(PendingVoiceNote.Event.StartRecording)
      }
    }

    // The state is rebuilt on each composition. The event handler writes only to remembered
    // states, so a change triggers a new composition and a new state.
    val state = PendingMessages.State(
      draft = draftState.value,
      messageStyle = messageStyle.value,
      pendingMessages = pendingMessagesState.value,
      pendingVoiceNoteState = pendingVoiceNote,
      showVoiceRecorderBar = isRecording.value,
      showVoiceRecordButton = showVoiceRecordButtonState.value,
      quickReactions = quickReactions.value,
      showChatQuickReactions = featureFlags.showChatQuickReactions.collectAsState().value,
    ) { event ->
      when (event) {
        is PendingMessages.Event.SetDraft -> draftState.value = event.draft

        is PendingMessages.Event.OnNewMessageColorSelected -> coroutineScope.launch {
          // The profile update runs off the event call, and the new style reaches messageStyle
          // through the profile flow.
          userProfileRepository.update(event.style)
        }

        is PendingMessages.Event.DeletePendingMessage -> {
          val pendingMessageId = event.messageId
          // Removing an id that is not in the map leaves the map unchanged.
          pendingMessagesState.value = pendingMessagesState.value.remove(pendingMessageId)
        }

        is PendingMessages.Event.SendMessages -> {
          // A draft can yield several pending messages, for example text plus an image gives two.
          // The map is built from them reversed, and then the existing entries are put on top, so
          // on an id clash the entry already queued is kept.
          val pendingMessages = draftState.value
            .toPendingMessages(style = messageStyle.value)

          // Clear the draft
          draftState.value = ChatInputBarDraft.Empty

          // Add to the queue of pending messages
          pendingMessagesState.value = pendingMessages.reversed().associateBy { it.id }
            .toImmutableMap()
            .putAll(pendingMessagesState.value)

          coroutineScope.launch {
            // Messages are sent as one batch in draft order and reported once. Each result updates
            // only its own entry, so one failure does not stop the rest from sending.
            sendMessagesAndReport(pendingMessages, chatSummary, chatOnlineStatus, pendingMessagesState, ::sendSucceeded, ::sendFailed)
          }
        }

        is PendingMessages.Event.ResendMessage -> {
          val pendingMessageId = event.messageId
          pendingMessagesState.also {
            // getValue throws if the id is no longer pending, for example after a successful send
            // removed it.
            val message = it.value.getValue(pendingMessageId)
            // The entry is marked InProgress before the coroutine starts, so the failed state is
            // cleared at once; the resend's result later removes it or marks it Failed again.
            pendingMessagesState.value = it.value.put(
              pendingMessageId,
              message.withState(MessageState.InProgress),
            )
            coroutineScope.launch {
              resendPendingMessage(message, pendingMessagesState, ::sendSucceeded, ::sendFailed)
            }
          }
        }

        is PendingMessages.Event.OnGifsClick -> gifNavigator.goTo(GifPickerSheet())
        is PendingMessages.Event.OnPhotosClick -> photosNavigator.goTo(ImagePickerSheet(allowVideos = true))
        is PendingMessages.Event.OnTextStyleClick -> navigator.goTo(TextStylePickerSheet())
        is PendingMessages.Event.OnRecordClick -> recordPermission.launchPermissionRequest()
        is PendingMessages.Event.OnRecordCancel -> isRecording.value = false
        is PendingMessages.Event.OnSendVoiceNote -> {
          // With no finished recording nothing is queued, but the recorder bar is still closed
          // below.
          pendingVoiceNote.recording?.let { recording ->
            draftState.value = draftState.value.withAttachment(
              ChatInputBarDraft.Attachment.VoiceNote(
                url = recording,
                duration = pendingVoiceNote.playbackDuration,
              ),
            )

            // Send voice note immediately
            val pendingMessages = draftState.value.toPendingMessages(style = messageStyle.value)
            // The voice note goes through the same draft-to-pending path as SendMessages, so any
            // text already in the draft is sent with it and the draft is then cleared.
            draftState.value = ChatInputBarDraft.Empty
            pendingMessagesState.value = pendingMessages.reversed().associateBy { it.id }
              .toImmutableMap()
              .putAll(pendingMessagesState.value)

            coroutineScope.launch {
              sendMessagesAndReport(pendingMessages, chatSummary, chatOnlineStatus, pendingMessagesState, ::sendSucceeded, ::sendFailed)
            }
          }
          // Runs whether or not a recording existed, so the recorder bar always closes after this
          // event.
          isRecording.value = false
        }
        is PendingMessages.Event.OnReactionClick -> {
          toggleReaction(
            haptics = haptics,
            coroutineScope = coroutineScope,
            latestMessage = latestMessageState.value,
            reaction = event.reaction,
          )
        }

        is PendingMessages.Event.OnMyStuffClick -> emojiPickerNavigator.goTo(EmojiPickerSheet(emotes = true))
      }
    }

    return state
  }

  /**
   * Shared by quick reactions and emoji picker results so both give the same haptic feedback and
   * target the same message.
   */
  private fun toggleReaction(
    haptics: HapticFeedback,
    coroutineScope: CoroutineScope,
    latestMessage: ChatMessage?,
    reaction: ReactionOption,
  ) {
    // With no first message, or one without an id, nothing happens and there is no haptic
    // feedback.
    latestMessage?.id?.let { messageId ->
      haptics.performHapticFeedback(HapticFeedbackType.LongPress)
      // The two-argument toggleReaction is a different overload, not a recursive call into this
      // function.
      coroutineScope.launch {
        toggleReaction(messageId, reaction)
      }
    }
  }
}

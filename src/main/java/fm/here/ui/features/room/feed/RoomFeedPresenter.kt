package fm.here.ui.features.room.feed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.foundation.onNavEvent
import com.slack.circuit.foundation.rememberAnsweringNavigator
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.GoToNavigator
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.core.data.BoardId
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.Emoji
import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableSet
import fm.here.core.data.toUri
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.data.FeedItem
import fm.here.core.features.room.data.RoomChatSound
import fm.here.design.components.chat.ChatInputBarDraft
import fm.here.design.components.profile.UserSummary
import fm.here.media.soundplayer.SoundPlayer
import fm.here.media.soundplayer.asAppSound
import fm.here.media.soundplayer.asRemoteSound
import fm.here.ui.features.gifpicker.GifPicker
import fm.here.ui.features.gifpicker.GifPickerSheet
import fm.here.ui.features.imagepicker.ImagePickerSheet
import fm.here.ui.features.imagepicker.PickedMedia
import fm.here.ui.features.mediaviewer.ImageViewer
import fm.here.ui.features.profile.ProfileSheet
import fm.here.ui.shared.util.toPendingMessages
import fm.here.uicore.config.Config
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class RoomFeedPresenter(
    val analytics: Analytics,
    private val featureFlags: FeatureFlags,
    private val navigator: Navigator,
    val roomFeedItemRepository: RoomFeedItemRepository,
    private val roomRepository: RoomRepository,
    private val soundEffects: Config.SoundEffects,
    val soundPlayer: SoundPlayer,
    val roomId: BoardId,
    val userId: UserId,
    private val userProfileRepository: UserProfileRepository,
) : Presenter<RoomFeed.State> {
  @Composable
  override fun present(): RoomFeed.State {
    val coroutineScope = rememberCoroutineScope()
    val draft = remember { mutableStateOf(ChatInputBarDraft.Empty) }
    val unreadCount = rememberRetained { mutableIntStateOf(0) }
    val items = rememberRetained { mutableStateOf(emptyImmutableList<FeedItem>()) }
    val pendingMessages = rememberRetained { mutableStateOf(emptyImmutableList<PendingMessage>()) }
    val chatSounds: State<List<RoomChatSound>> =
        rememberStateFlowAsState {
          roomRepository.observeRoomChatSounds(roomId)
        }
    val chatSoundsEnabled: State<Boolean> =
        rememberStateFlowAsState {
          roomRepository.observe(roomId).mapState(RoomFeedPresenterChatSoundsEnabled)
        }
    val navigatorForGifPickerResult =
        rememberAnsweringNavigator<GifPicker.Result>(navigator) { result ->
          draft.value =
              draft.value.withAttachment(
                  ChatInputBarDraft.Attachment.Gif(result.giphyResource.url.stringValue),
              )
        }
    val navigatorForPhotosResult =
        rememberAnsweringNavigator<PickedMedia>(navigator) { result ->
          draft.value =
              draft.value.withAttachment(
                  when (result) {
                    is PickedMedia.Image -> ChatInputBarDraft.Attachment.Image(result.uri)
                    is PickedMedia.Video -> ChatInputBarDraft.Attachment.Video(result.uri)
                  },
              )
        }
    LaunchedEffect(Unit) {
      roomFeedItemRepository
          .observe()
          .map { it.result }
          .filterNotNull()
          .let { flow ->
            var loaded = false
            flow.collect { newItems ->
            // Only items that weren't in the feed before count as unread and trigger sounds
            val previousIds = items.value.map { it.id }.toSet()
            val addedItems = newItems.filter { it.id !in previousIds }
            items.value = newItems
            val countAdded = loaded || previousIds.isNotEmpty()
            loaded = true
            if (countAdded && addedItems.isNotEmpty()) {
              unreadCount.intValue += addedItems.size
              if (chatSoundsEnabled.value) {
                playSounds(chatSounds.value, addedItems)
              }
            }
            }
          }
    }
    val showUnknownItems = featureFlags.showUnknownItems.collectAsState()
    val profileIds = remember {
      derivedStateOf {
        items.value
            .mapNotNull { it.creatorId }
            .toImmutableSet()
      }
    }
    val profiles: State<PersistentMap<UserId, UserSummary>> =
        rememberStateFlowAsState(profileIds.value) {
          userProfileRepository.observe(profileIds.value + userId).mapState(RoomFeedPresenterProfiles)
        }
    val messageStyle: State<MessageStyle> =
        rememberStateFlowAsState {
          userProfileRepository.observe().mapState(RoomFeedPresenterMessageStyle)
        }
    DisposableEffect(Unit) {
      onDispose {
        soundPlayer.stopPlayback()
      }
    }
    return RoomFeed.State(
        draft = draft.value,
        items = items.value,
        messageStyle = messageStyle.value,
        pendingMessages = pendingMessages.value,
        profiles = profiles.value,
        showUnknownItems = showUnknownItems.value,
        unreadCount = unreadCount.intValue,
        userId = userId,
    ) { event ->
      handleEvent(coroutineScope, event, navigatorForGifPickerResult, navigatorForPhotosResult, unreadCount, draft, messageStyle, pendingMessages, profiles)
    }
  }

  private fun handleEvent(
      coroutineScope: CoroutineScope,
      event: RoomFeed.Event,
      navigatorForGifPickerResult: GoToNavigator,
      navigatorForPhotosResult: GoToNavigator,
      unreadCount: MutableIntState,
      draft: MutableState<ChatInputBarDraft>,
      messageStyle: State<MessageStyle>,
      pendingMessages: MutableState<PersistentList<PendingMessage>>,
      profiles: State<PersistentMap<UserId, UserSummary>>,
  ) {
    when (event) {
      is RoomFeed.Event.MarkAsRead -> {
        unreadCount.intValue = 0
      }

      is RoomFeed.Event.SendMessage -> {
        val newPendingMessages = draft.value.toPendingMessages(messageStyle.value)
        pendingMessages.value = (newPendingMessages.reversed() + pendingMessages.value).toImmutableList()
        coroutineScope.launch {
          roomFeedItemRepository.sendMessages(newPendingMessages)
          pendingMessages.value = pendingMessages.value.filter { it !in newPendingMessages }.toImmutableList()
        }
        draft.value = ChatInputBarDraft.Empty
      }

      is RoomFeed.Event.OnProfileClick -> {
        navigator.goTo(ProfileSheet(event.userId))
      }

      is RoomFeed.Event.OnGifsClick -> {
        navigatorForGifPickerResult.goTo(GifPickerSheet())
      }

      is RoomFeed.Event.OnPhotosClick -> {
        navigatorForPhotosResult.goTo(ImagePickerSheet(false))
      }

      is RoomFeed.Event.SubNavHostEvent -> {
        navigator.onNavEvent(event.event)
      }

      is RoomFeed.Event.SetDraft -> {
        draft.value = event.draft
      }

      is RoomFeed.Event.OnMessageClick -> {
        when (val item = event.feedItem) {
          is FeedItem.Image -> item.url?.let { navigator.goTo(ImageViewer(it.stringValue)) }
          else -> {}
        }
      }

      is RoomFeed.Event.OnMessageDoubleClick -> {
        when (event.feedItem) {
          is FeedItem.Image, is FeedItem.Text -> {
            val userSummary = profiles.value[userId]
            val reaction = Reaction.Emoji(
                userId,
                userSummary?.displayName ?: "",
                Emoji("\uD83D\uDC9C"),
                null,
            )
            coroutineScope.launch {
              addReaction(event, reaction)
            }
          }
          else -> {}
        }
      }

      is RoomFeed.Event.OnMessageLongClick -> {
        when (event.feedItem) {
          is FeedItem.Image, is FeedItem.Text ->
              navigator.goTo(RoomFeedMessageOptionsSheet(roomId, event.feedItem.id))
          else -> {}
        }
      }
    }
  }

  internal fun playSounds(
      chatSounds: List<RoomChatSound>,
      newItems: Iterable<FeedItem>,
  ) {
    newItems.forEach { item ->
      when (item) {
        is FeedItem.Image -> {
          soundEffects.roomMessage?.let { soundPlayer.play(it.asAppSound()) }
        }

        is FeedItem.System -> {
          val message = item.text ?: return@forEach
          when {
            message.contains("trashed", ignoreCase = true) -> {
              soundEffects.roomTrash?.let { soundPlayer.play(it.asAppSound()) }
            }

            message.contains("added", ignoreCase = true) ||
                message.contains("started screen sharing", ignoreCase = true) -> {
              soundEffects.roomAddItem?.let { soundPlayer.play(it.asAppSound()) }
            }

            message.contains("is here!", ignoreCase = true) -> {
              soundEffects.roomJoin?.let { soundPlayer.play(it.asAppSound()) }
            }
          }
        }

        is FeedItem.Text -> {
          val chatSound = chatSounds.find { item.text.equals(it.trigger, ignoreCase = true) }
          val customUrl = chatSound?.soundUrl
          if (customUrl != null) {
            soundPlayer.play(customUrl.toUri().asRemoteSound())
          } else {
            soundEffects.roomMessage?.let { soundPlayer.play(it.asAppSound()) }
          }
        }

        else -> {}
      }
    }
  }
}

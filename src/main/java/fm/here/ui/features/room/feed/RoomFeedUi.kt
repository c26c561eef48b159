/*
 * Renders the room feed screen: a reversed message list with pending and delivered messages, a
 * chat input bar with an optional text style picker, and a scroll-to-bottom button. RoomFeedUi
 * hands the presenter's state to RoomFeedContent, and every user action goes back as a
 * RoomFeed.Event through state.send. Index 0 of the list is a fixed empty item at the very bottom,
 * and both the send action and the scroll button scroll to it. Pending and Item adapt each row to
 * the shared row components, and RoomFeedPreview feeds in sample data.
 */
package fm.here.ui.features.room.feed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.Emoji
import fm.here.core.data.FeedItemId
import fm.here.core.data.FontSize
import fm.here.core.data.ImageData
import fm.here.core.data.MessageStyle
import fm.here.core.data.Reaction
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap
import fm.here.core.features.room.data.FeedItem
import fm.here.core.features.chat.data.PendingMessage
import fm.here.design.components.Scaffold
import fm.here.design.components.ScrollToBottomButton
import fm.here.design.components.chat.ChatInputBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.PreviewClock
import fm.here.design.util.isBeyondStickyThresholdState
import fm.here.ui.R
import fm.here.ui.features.textstylepicker.TextStylePickerSheet
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.SubNavHost
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.launch

/**
 * Circuit entry point; it only forwards the state and modifier to RoomFeedContent.
 */
internal object RoomFeedUi : Ui<RoomFeed.State> {
    @Composable
    override fun Content(state: RoomFeed.State, modifier: Modifier) {
        RoomFeedContent(state, modifier)
    }
}

/**
 * The coroutine scope and list state are created here so the bottom bar's send action can scroll
 * the body's list.
 */
@Composable
private fun RoomFeedContent(
  state: RoomFeed.State,
  modifier: Modifier = Modifier,
) {
  val scope = rememberCoroutineScope()
  val listState = rememberLazyListState()
  // In the bottom bar, showStyle toggles the text style picker; while it is shown, BackHandler
  // takes the back press and only hides the picker instead of leaving the screen.
  Scaffold(
    topBar = {},
    modifier = modifier,
    bottomBar = { contentPadding ->
      var showStyle by remember { mutableStateOf(false) }
      BackHandler(showStyle) { showStyle = false }

      Column(modifier = Modifier
        .background(ColorPalette.darkPurple)
        .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Sends only when the draft is neither blank nor too big, then scrolls to index 0 so the
        // newest message comes into view; the scroll starts at once and does not wait for the
        // send. It is remembered against state, so each new state gives a lambda that reads the
        // current draft.
        val maybeSendAndScroll =
          remember(state, scope, listState) {
            {
              if (!state.draft.isBlank && !state.draft.isTooBig) {
                state.send(RoomFeed.Event.SendMessage)
                scope.launch {
                  listState.scrollToItem(0)
                }
              }
            }
          }
        // Edits go out as SetDraft events, so the shown text comes back through state.draft; the
        // record button is hidden and its click does nothing.
        ChatInputBar(draft = state.draft,
          onDraftChange = { state.send(RoomFeed.Event.SetDraft(it)) },
          messageStyle = state.messageStyle.toDesign(),
          onGifClick = { state.send(RoomFeed.Event.OnGifsClick) },
          onRecordClick = { },
          onPhotosClick = { state.send(RoomFeed.Event.OnPhotosClick) },
          onStyleClick = { showStyle = !showStyle },
          onSendClick = maybeSendAndScroll,
          modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
          showRecordButton = false)

          // Expands the style picker under the input bar; its navigation events are wrapped in
          // SubNavHostEvent and sent to the presenter.
          AnimatedVisibility(
            showStyle,
            modifier = Modifier.fillMaxWidth(),
          ) {
            SubNavHost(
              modifier = Modifier.fillMaxWidth(),
              screen = TextStylePickerSheet(),
              onNavEvent = { state.send(RoomFeed.Event.SubNavHostEvent(it)) },
            )
          }

      }
    },
    background = ColorPainter(ColorPalette.darkPurple),
    contentColor = ColorPalette.white,
  ) { contentPadding ->
    Box(
      modifier = Modifier.fillMaxSize().padding(contentPadding),
      contentAlignment = Alignment.TopStart,
    ) {
      // Recomputed only when the items or the flag change; with the flag on, the original list is
      // used as is.
      val filteredItems =
        // Don't show unknown types.
      remember(state.items, state.showUnknownItems) {
        if (!state.showUnknownItems) {
          state.items.filter { it !is FeedItem.Unknown }.toImmutableList()
        } else {
          state.items
        }
      }

      // With reverseLayout, the first item emitted sits at the bottom, so from the bottom up come
      // the stable item, the pending messages, then the feed items, and the first entry of
      // state.items shows just above the pending ones. Keys must be unique across all three
      // groups, or LazyColumn throws.
      LazyColumn(
        modifier = Modifier.matchParentSize(),
        // always start at the bottom of the list
        reverseLayout = true,
        state = listState,
        contentPadding = PaddingValues(16.dp, 8.dp),
      ) {
        // stable item that should always be at the bottom
        item(key = "stable bottom") {
        }

        // Keyed by id; contentType lets rows be reused only between messages of the same class.
        items(
          state.pendingMessages,
          key = { it.id },
          contentType = { it.javaClass }
        ) { pendingMessage ->
          Pending(pendingMessage, state)
        }
        // Each FeedItem subclass is its own content type, so a text row is never reused for an
        // image row.
        items(
          filteredItems,
          key = { it.id },
          contentType = { it.javaClass }
        ) { feedItem ->
          Item(feedItem, state)
        }
      }

      // Shown once the list is scrolled past the threshold from the bottom; a click jumps straight
      // to index 0 without animation.
      ScrollToBottomButton(
          visible = listState.isBeyondStickyThresholdState(true).value,
          0,
          onClick = { scope.launch { listState.scrollToItem(0) } },
          modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(16.dp),
        )
    }
  }
}

/**
 * Shows one item of each kind from two users; showUnknownItems defaults to true, so the Unknown
 * item is shown as well.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun RoomFeedPreview(showUnknownItems: Boolean = true) {
  // alice becomes state.userId below, so her message renders as her own; only the other user has a
  // profile, so her rows show none.
  val alice = UserId("self")
  val creator = UserId("other")
  val url = Url("http://preview.example/fake.png")

  val profile =
    UserSummary.EMPTY.copy(
      id = creator,
      displayName = "Previewer",
      username = "previewer",
      avatar = ImageData(false, url, thumbnail = url).toDesign(MediaSource.AssetType.ChatAsset),
    )
  // All items are stamped one day before the preview clock's time.
  val now = PreviewClock.now()
  val clientInstant = now - 1.days
  // mapIndexed gives each item its list index as id, "0" to "4", because the list keys must differ
  // and every item is copied from an EMPTY template; types not matched keep their id.
  val items =
    listOf(
      FeedItem.Text.EMPTY.copy(
        creatorId = creator,
        createdAt = clientInstant,
        reactions = emptyImmutableList(),
        text = stringResource(R.string.lorem_ipsum),
        style = null,
      ),
      FeedItem.Text.EMPTY.copy(
        creatorId = alice,
        createdAt = clientInstant,
        reactions = immutableListOf(Reaction.Emoji.EMPTY.copy(emoji = Emoji("\ud83d\ude02"))),
        text = stringResource(R.string.lorem_ipsum),
        style =
          MessageStyle.EMPTY.copy(
            background = ColorPalette.hereOrange2,
            content = ColorPalette.herePurple,
            fontSize = FontSize(14f),
          ),
      ),
      FeedItem.Image.EMPTY.copy(
        creatorId = creator,
        createdAt = clientInstant,
        reactions = emptyImmutableList(),
        url = Url("http://preview.example/fake.png"),
      ),
      FeedItem.System.EMPTY.copy(
        creatorId = creator,
        createdAt = clientInstant,
        reactions = emptyImmutableList(),
        text = "trashed a gif",
      ),
      FeedItem.Unknown.EMPTY.copy(
        creatorId = creator,
        createdAt = clientInstant,
        reactions = emptyImmutableList(),
      ),
    )
      .mapIndexed<FeedItem, FeedItem> { i, c ->
        when (c) {
          is FeedItem.Image -> c.copy(id = FeedItemId(i.toString()))
          is FeedItem.System -> c.copy(id = FeedItemId(i.toString()))
          is FeedItem.Text -> c.copy(id = FeedItemId(i.toString()))
          is FeedItem.Unknown -> c.copy(id = FeedItemId(i.toString()))
          is FeedItem.OutsideReaction -> c.copy(id = FeedItemId(i.toString()))
          else -> c
        }
      }

  PreviewSurface(
    color = ColorPalette.darkPurple,
    modifier = Modifier.fillMaxSize(),
  ) {
    // send ignores every event, so clicks in the preview change nothing.
    RoomFeedContent(
      RoomFeed.State.EMPTY.copy(
        items = items.toImmutableList(),
        profiles = mapOf(profile.id to profile).toImmutableMap(),
        // show empty item?
        showUnknownItems = showUnknownItems,
        userId = alice,
        send = {},
      ),
      modifier = Modifier.fillMaxSize(),
    )
  }
}

/** A message still being sent: it shows faded, from the local user. */
@Composable
private fun Pending(pendingMessage: PendingMessage, state: RoomFeed.State) {
  // Uses the profile stored under state.userId, which is null if the map has none, and the avatar
  // tap opens that user's profile.
  PendingFeedMessage(
    item = pendingMessage,
    user = state.profiles[state.userId],
    onAvatarClick = { state.send(RoomFeed.Event.OnProfileClick(state.userId)) },
  )
}

/** One feed item; a tap on the avatar opens the author's profile. */
@Composable
private fun Item(feedItem: FeedItem, state: RoomFeed.State) {
  // A null creatorId means no profile lookup and an avatar tap that sends nothing. Click, long
  // click and double click each send their own event carrying the item; the double-click event is
  // the one addReaction casts to.
  val creatorId = feedItem.creatorId
  FeedItem(
    item = feedItem,
    user = creatorId?.let { state.profiles[it] },
    isOwn = creatorId == state.userId,
    onAvatarClick = { creatorId?.let { state.send(RoomFeed.Event.OnProfileClick(it)) } },
    onMessageClick = { state.send(RoomFeed.Event.OnMessageClick(feedItem)) },
    onMessageLongClick = { state.send(RoomFeed.Event.OnMessageLongClick(feedItem)) },
    onMessageDoubleClick = { state.send(RoomFeed.Event.OnMessageDoubleClick(feedItem)) },
  )
}

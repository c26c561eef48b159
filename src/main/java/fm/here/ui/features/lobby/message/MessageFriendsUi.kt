/*
 * Renders the message-friends screen through Circuit, with MessageFriendsUi handing its state
 * straight to MessageFriendsContent. MessageFriendsContent builds a scaffold with three parts: a
 * title that counts the selected friends, a list of selectable friend rows, and a chat picker
 * carousel in the bottom bar that appears only while at least one friend is selected. A friend tap
 * only sends Event.OnFriendClick through state.send. The chosen friends come back in
 * state.selectedFriends, so this code keeps no selection state of its own. A preview feeds four
 * sample friends and an empty selection.
 */
package fm.here.ui.features.lobby.message

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.immutableListOf
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Scaffold
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserSummary
import fm.here.design.padding.plus
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.chatpicker.ChatPickerCarousel
import fm.here.ui.features.chatpicker.ChatPickerContentPadding
import fm.here.ui.features.lobby.message.MessageFriends.Event
import fm.here.ui.features.lobby.message.MessageFriends.State
import fm.here.ui.shared.FriendSelector
import fm.here.ui.shared.SelectableUserRow
import fm.here.uibase.util.rememberUpdatedStateIf
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit entry point; the rendering sits in MessageFriendsContent so it can also be called
 * directly, as the preview does.
 */
public object MessageFriendsUi : Ui<State> {
  @Composable override fun Content(state: State, modifier: Modifier) {
    MessageFriendsContent(state, modifier)
  }
}

@Composable
fun MessageFriendsContent(
  state: State,
  modifier: Modifier = Modifier,
) {
  Scaffold(
    modifier = modifier,
    topBar = {
      TopBar(
        title = when (state.selectedFriends.count()) {
          // With zero selected the plain title shows; otherwise the count is the format argument,
          // so three selected friends pass 3.
          0 -> stringResource(R.string.lobby_message_friends_title)
          else -> stringResource(
            R.string.lobby_message_friends_title_fmt,
            state.selectedFriends.count()
          )
        },
        null,
        modifier = Modifier.padding(it)
      )
    },
    bottomBar = {
      // Keeps showing the last picker state while the carousel animates out
      val chatPickerState by rememberUpdatedStateIf(
        state.selectedFriends.isNotEmpty(),
        state.chatPickerState
      )

      AnimatedContent(
        targetState = state.selectedFriends.isNotEmpty(),
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "picker",
      ) { hasSelection ->
        if (hasSelection) {
          // The divider sits above the carousel, whose padding adds the padding given to the
          // bottom bar to ChatPickerContentPadding.
          Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            HorizontalDivider()
            ChatPickerCarousel(
              state = chatPickerState,
              modifier = Modifier.animateContentSize(),
              contentPadding = it + ChatPickerContentPadding,
            )
          }
        } else {
          // An empty full-width box gives AnimatedContent something to fade to when the selection
          // becomes empty.
          Box(Modifier.fillMaxWidth())
        }
      }
    }
  ) {
    // The scaffold's inner padding keeps the list clear of the top and bottom bars.
    FriendSelector(
      friends = state.friends,
      itemContent = { friend ->
        SelectableUserRow(
          user = friend,
          onClick = remember(state, friend) {
            {
              // The lambda is remembered with state and friend as keys, so it is rebuilt only when
              // either changes. It reports just the friend id, and whoever handles the event
              // decides whether the friend is added or removed.
              state.send(Event.OnFriendClick(friend.id))
            }
          },
          modifier = Modifier.fillParentMaxWidth(),
          selected = state.selectedFriends.contains(friend.id),
        )
      },
      modifier = Modifier.padding(it)
    )
  }
}

@Preview
@Composable
fun MessageFriendsPreview(
  friends: PersistentList<UserSummary> = immutableListOf(
    UserSummary.EMPTY.copy(
      id = UserId("1"),
      displayName = "Best Friend",
      username = "bff",
      onlineStatus = OnlineStatus.Online,
    ),
    UserSummary.EMPTY.copy(
      id = UserId("2"),
      displayName = "Another Friend",
      username = "somedude",
      onlineStatus = OnlineStatus.Offline,
    ),
    UserSummary.EMPTY.copy(
      id = UserId("3"),
      displayName = "Met This Person Once",
      username = "um-who-is-this",
    ),
    UserSummary.EMPTY.copy(
      id = UserId("4"),
      displayName = "Sir Not Appearing In This Film",
      username = "montypythonfan",
      onlineStatus = OnlineStatus.Online,
    ),
  )
) {
  // Starts with no friend selected, so the preview shows the plain title and an empty bottom bar.
  PreviewSurface(Modifier.fillMaxSize()) {
    MessageFriendsContent(
      State.EMPTY.copy(
        friends = friends,
        selectedFriends = emptyImmutableSet(),
      )
    )
  }
}
